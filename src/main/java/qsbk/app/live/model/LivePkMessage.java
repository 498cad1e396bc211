package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A PK state message (p 111).
 */
public class LivePkMessage extends LiveMessage {
}
