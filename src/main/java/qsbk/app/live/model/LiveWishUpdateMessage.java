package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A wish update (p 160).
 */
public class LiveWishUpdateMessage extends LiveMessage {
}
