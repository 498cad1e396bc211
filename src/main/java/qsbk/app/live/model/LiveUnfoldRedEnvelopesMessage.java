package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A red envelope was unfolded (p 116).
 */
public class LiveUnfoldRedEnvelopesMessage extends LiveMessage {
}
