package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * A user was silenced or allowed to speak again (p 21 and 51).
 */
public class LiveSilentMessage extends LiveMessage {
}
