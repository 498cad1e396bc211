/*
 * Uses elapsedRealtime, which counts deep sleep and ignores wall clock changes.
 */
package app.common;

import android.os.SystemClock;

/**
 * 计时：getDelta() 为创建以来经过的毫秒数。
 */
public class StopWatch {

    private final long mStart = SystemClock.elapsedRealtime();

    public long getDelta() {
        return SystemClock.elapsedRealtime() - mStart;
    }
}
