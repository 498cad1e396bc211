package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A promotion to the top (p 41).
 */
public class LiveProTopMessage extends LiveMessage {
}
