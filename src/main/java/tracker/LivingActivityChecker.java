package tracker;

import android.app.Activity;

import app.common.AppRuntime;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * Whether a live room page is open.
 */
public class LivingActivityChecker {

    public static boolean hasLivingActivity() {
        Activity activity = AppRuntime.getInstance().getAttachedActivity();
        return activity instanceof LiveBaseActivity && !activity.isFinishing();
    }
}
