package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * The week star of a gift (p 59).
 */
public class LiveGiftZhouxingMessage extends LiveMessage {
}
