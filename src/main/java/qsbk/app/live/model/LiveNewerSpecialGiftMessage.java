package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A newcomer special gift (p 220).
 */
public class LiveNewerSpecialGiftMessage extends LiveMessage {
}
