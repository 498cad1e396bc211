package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A PK effect (p 134).
 */
public class LivePkEffectMessage extends LiveMessage {
}
