package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A red envelope is about to open (p 115).
 */
public class LiveRedEnvelopesPrepareMessage extends LiveMessage {
}
