package app.common;

import android.os.SystemClock;

/**
 * Measures time in ms: getDelta gives the time since the start or the previous getDelta.
 */
public class StopWatch {
    private long mLast = SystemClock.elapsedRealtime();

    public long getDelta() {
        long now = SystemClock.elapsedRealtime();
        long delta = now - mLast;
        mLast = now;
        return delta;
    }
}
