/*
 * Tracks which live-room screen is open so other code can ask about it without holding the
 * activity itself. onCreate replaces the stored reference. onDestroy clears it only when the
 * destroyed activity is the stored one, so an older room's late destroy cannot erase a newer
 * room's registration. The weak reference lets a screen that never reaches onDestroy still be
 * collected.
 */
package app.live;

import java.lang.ref.WeakReference;

import qsbk.app.core.model.User;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * 当前打开的直播间页面：直播间页面创建时登记，销毁时移除。
 */
public class LivingRoomManager {

    private static WeakReference<LiveBaseActivity> sLivingActivity;

    private LivingRoomManager() {
    }

    public static void onCreate(LiveBaseActivity activity) {
        sLivingActivity = new WeakReference<>(activity);
    }

    public static void onDestroy(LiveBaseActivity activity) {
        if (getLivingActivity() == activity) {
            sLivingActivity = null;
        }
    }

    public static LiveBaseActivity getLivingActivity() {
        return sLivingActivity != null ? sLivingActivity.get() : null;
    }

    public static boolean hasLivingActivity() {
        return getLivingActivity() != null;
    }

    /**
     * 直播间页面都是视频直播（本版本没有语音房页面）。
     */
    public static boolean isVideoLivingActivity() {
        return hasLivingActivity();
    }

    /**
     * 当前直播间主播的 originId，没有直播间时为 0。
     */
    public static long getLivingAnchorId() {
        LiveBaseActivity activity = getLivingActivity();
        User anchor = activity != null ? activity.getAnchor() : null;
        return anchor != null ? anchor.getOriginId() : 0;
    }
}
