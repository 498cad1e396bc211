package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * The room's heartbeat (p 10).
 */
public class LiveHeartMessage extends LiveMessage {
}
