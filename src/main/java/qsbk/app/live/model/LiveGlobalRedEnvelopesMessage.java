package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A red envelope broadcast to every room (p 97).
 */
public class LiveGlobalRedEnvelopesMessage extends LiveMessage {
}
