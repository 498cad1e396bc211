package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * The free gift countdown starts (p 71).
 */
public class LiveFreeGiftStartMessage extends LiveMessage {
}
