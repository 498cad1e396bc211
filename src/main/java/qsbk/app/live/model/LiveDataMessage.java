package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * The room's data changed (p 19).
 */
public class LiveDataMessage extends LiveMessage {
}
