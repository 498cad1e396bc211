package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A comment with an effect (p 215).
 */
public class LiveCommentEffectMessage extends LiveMessage {
}
