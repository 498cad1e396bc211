package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A red envelope in the room (p 98 and 103).
 */
public class LiveRedEnvelopesMessage extends LiveMessage {
}
