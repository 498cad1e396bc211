package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A big gift box in the room (p 118 and 119).
 */
public class LiveBigGiftBoxMessage extends LiveMessage {
}
