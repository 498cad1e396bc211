package live;

import qsbk.app.stream.StreamActivity;

/**
 * Base of the live room screens (anchor and viewer).
 */
public abstract class LiveRoomActivity extends StreamActivity {
}
