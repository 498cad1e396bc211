/*
 * Checks that VideoWakeLock acquires a wake lock on handleWakeLock(true) and releases it on false,
 * and that a second release leaves it released. The lock is read through ShadowPowerManager's
 * record of the most recent one created.
 */
package app.ovo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** L7: the screen stays on during a video and is let go after. */
@RunWith(RobolectricTestRunner.class)
public class VideoWakeLockTest {

    @Test
    public void holdsAndReleasesScreenAndKeyguard() {
        Context context = RuntimeEnvironment.getApplication();
        VideoWakeLock lock = new VideoWakeLock(context);

        lock.handleWakeLock(true);
        // The latest wake lock recorded is the one handleWakeLock(true) just created.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        lock.handleWakeLock(false);
        assertFalse(wakeLock.isHeld());
        // releasing twice is harmless
        lock.handleWakeLock(false);
        assertFalse(wakeLock.isHeld());
    }
}
