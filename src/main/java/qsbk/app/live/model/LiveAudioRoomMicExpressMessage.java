package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * An expression shown on a voice room mic (p 208).
 */
public class LiveAudioRoomMicExpressMessage extends LiveMessage {
}
