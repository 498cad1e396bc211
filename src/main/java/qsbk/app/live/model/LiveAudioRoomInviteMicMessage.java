package qsbk.app.live.model;

import qsbk.app.stream.model.LiveMessage;

/**
 * An invite to a voice room mic (p 212).
 */
public class LiveAudioRoomInviteMicMessage extends LiveMessage {
}
