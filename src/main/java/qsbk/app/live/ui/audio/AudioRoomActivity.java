package qsbk.app.live.ui.audio;

import qsbk.app.live.ui.LiveBaseActivity;

/**
 * Base of the voice rooms: a live room without video.
 */
public abstract class AudioRoomActivity extends LiveBaseActivity {
}
