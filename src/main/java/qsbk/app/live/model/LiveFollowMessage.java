package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A user followed the anchor (p 2).
 */
public class LiveFollowMessage extends LiveMessage {
}
