package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * The anchor's guard count (p 150).
 */
public class LiveGuardCountMessage extends LiveMessage {
}
