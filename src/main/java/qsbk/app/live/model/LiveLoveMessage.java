package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A viewer liked the live (p 3); each one counts one like.
 */
public class LiveLoveMessage extends LiveMessage {
}
