package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A gift for a newcomer who binds a phone (p 136).
 */
public class LiveNewerBindPhoneGiftMessage extends LiveMessage {
}
