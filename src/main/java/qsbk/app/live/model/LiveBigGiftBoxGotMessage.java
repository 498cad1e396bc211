package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A big gift box was opened (p 131).
 */
public class LiveBigGiftBoxGotMessage extends LiveMessage {
}
