package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A user entered the room (p 4 and 144).
 */
public class LiveEnterMessage extends LiveMessage {
}
