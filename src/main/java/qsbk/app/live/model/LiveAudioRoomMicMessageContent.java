/*
 * Gson target for the m object of a mic change message.
 */
package qsbk.app.live.model;

/**
 * The user of a voice room mic message.
 */
public class LiveAudioRoomMicMessageContent {
    public LiveAudioRoomMic.MicUser user;
}
