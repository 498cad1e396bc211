package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A widget update (p 226).
 */
public class LiveWidgetMessage extends LiveMessage {
}
