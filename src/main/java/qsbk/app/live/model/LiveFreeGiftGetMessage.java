package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A free gift was taken (p 73).
 */
public class LiveFreeGiftGetMessage extends LiveMessage {
}
