/*
 * A process-wide store of the lives a room can swipe between. Every access locks the class, the
 * setter copies the given list and the getter hands out a fresh copy, so outside changes never
 * reach the stored list.
 */
package livecache;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.CommonVideo;

/**
 * 直播间上下滑切换用的列表：进房时所在列表、当前直播与列表的请求地址。
 */
public class LiveCache {

    private static final List<CommonVideo> sSwitchLives = new ArrayList<>();
    private static CommonVideo sCurrent;
    private static String sRequestUrl;

    public static synchronized void cacheLoadSwitchLives(List<CommonVideo> lives, CommonVideo current, String requestUrl) {
        sSwitchLives.clear();
        // A null list leaves the cache empty, while the current live and the url are replaced even
        // when they are null.
        if (lives != null) {
            sSwitchLives.addAll(lives);
        }
        sCurrent = current;
        sRequestUrl = requestUrl;
    }

    public static synchronized List<CommonVideo> getSwitchLives() {
        return new ArrayList<>(sSwitchLives);
    }

    public static synchronized CommonVideo getCurrent() {
        return sCurrent;
    }

    public static synchronized String getRequestUrl() {
        return sRequestUrl;
    }
}
