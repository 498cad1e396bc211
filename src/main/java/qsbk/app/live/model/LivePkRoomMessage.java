package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A PK room message (p 112).
 */
public class LivePkRoomMessage extends LiveMessage {
}
