package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * An activity notice in the room (p 61).
 */
public class LiveActivityMessage extends LiveMessage {
}
