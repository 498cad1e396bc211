package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A noble level update (p 140).
 */
public class LiveNobleUpdateMessage extends LiveMessage {
}
