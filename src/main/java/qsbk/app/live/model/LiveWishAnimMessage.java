package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A wish animation (p 161).
 */
public class LiveWishAnimMessage extends LiveMessage {
}
