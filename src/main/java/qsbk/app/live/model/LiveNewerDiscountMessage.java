package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A newcomer discount (p 74).
 */
public class LiveNewerDiscountMessage extends LiveMessage {
}
