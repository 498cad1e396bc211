package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A free gift can be taken (p 72).
 */
public class LiveFreeGiftAvailableMessage extends LiveMessage {
}
