package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A picture dialog to show (p 221).
 */
public class LivePicDialogMessage extends LiveMessage {
}
