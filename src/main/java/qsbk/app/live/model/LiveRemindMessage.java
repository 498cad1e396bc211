package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A reminder in the room (p 105 and 133).
 */
public class LiveRemindMessage extends LiveMessage {
}
