package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A barrage comment (p 24).
 */
public class LiveBarrageMessage extends LiveMessage {
}
