package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * The result of grabbing a red envelope (p 102).
 */
public class LiveRobRedEnvelopesResultMessage extends LiveMessage {
}
