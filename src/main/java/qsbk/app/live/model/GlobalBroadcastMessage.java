package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A broadcast to every room (p 300 to 303).
 */
public class GlobalBroadcastMessage extends LiveMessage {
}
