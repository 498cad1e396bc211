/*
 * Gson target holding the mic list; a missing mics key leaves it null.
 */
package qsbk.app.live.model;

import java.util.List;

/**
 * The mics of a voice room mic queue message.
 */
public class LiveAudioRoomMicQueueMessageContent {
    public List<LiveAudioRoomMic> mics;
}
