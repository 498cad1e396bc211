/*
 * Keeps the screen on and the keyguard dismissed during video, switched on and off through
 * handleWakeLock. The constructor creates, from the application context, a full wake lock that
 * also turns the screen on, plus a keyguard lock. A missing system service just leaves that part
 * out.
 */
package app.ovo;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class VideoWakeLock {
    private PowerManager.WakeLock wakeLock;
    private KeyguardManager.KeyguardLock keyguardLock;

    public VideoWakeLock(Context context) {
        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(
                Context.POWER_SERVICE
        );
        if (powerManager != null) {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK |
                            PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "qb:VideoWakelock"
            );
        }
        KeyguardManager km = (KeyguardManager) context.getApplicationContext().getSystemService(
                Context.KEYGUARD_SERVICE
        );
        if (km != null) {
            keyguardLock = km.newKeyguardLock("VideoKeyguardLock");
        }
    }

    private void acquire() {
        if (wakeLock != null) {
            // The 600,000 ms timeout lets the wake lock lapse by itself, so a caller needing
            // longer has to enable again.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }
    }

    private void release() {
        // The isHeld check avoids calling release on a lock that has already timed out or was
        // never acquired.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    public void handleWakeLock(boolean enable) {
        if (enable) {
            acquire();
        } else {
            release();
        }
    }

}
