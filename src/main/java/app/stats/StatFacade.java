/*
 * Wraps StatAgent in static calls gated by one flag: init opens the gate and records the channel,
 * and every event is then sent with the current user id. A forced report goes out on the first
 * event that arrives more than ten minutes after init or after the last forced report. Events and
 * forceReport are silently ignored until init has run. setParamConfig does not check the flag.
 */
package app.stats;

import android.content.Context;

import app.common.AppInfo;
import app.common.AppRuntime;
import app.common.OaidHelper;

import session.UserSession;

import app.statsdk.StatAgent;
import app.statsdk.StatConfig;

public class StatFacade {
    /**
     * Set only by init and never cleared, so once set it stays true for the life of the process.
     */
    private static boolean sInitialized;
    private static long sLastForceStatTime;
    /**
     * 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private static final long FORCE_STAT_INTERVAL = 10 * 60 * 1000;

    public static void init(Context context, String channel) {
        sInitialized = true;
        StatAgent.init("STAT_APP_ID",context.getApplicationContext());
        StatConfig.getInstance().setExtra(channel);
        // Starts the interval clock, so the first timed flush happens at least ten minutes after
        // init.
        sLastForceStatTime = System.currentTimeMillis();
    }

    /**
     * Checked only after an event is sent, with no timer. Example: init at t=0, an event at 9
     * minutes sends nothing extra, and an event at 11 minutes (660000 > 600000) forces a report
     * and restarts the clock.
     */
    private static void forceStatIfNeed() {
        if (System.currentTimeMillis() - sLastForceStatTime > FORCE_STAT_INTERVAL) {
            forceReport();
            sLastForceStatTime = System.currentTimeMillis();
        }
    }

    public static void forceReport() {
        if (sInitialized) {
            StatAgent.forceReport(AppRuntime.getInstance().getAppContext());
        }
    }

    /**
     * Each shorter overload fills the missing label, data and ext with "" and ends in the
     * four-argument form.
     */
    public static void onEvent(String eventName) {
        onEvent(eventName, "");
    }

    public static void setParamConfig(Context context,String userId,String userCode) {
        StatAgent.setDebug(false);
        StatAgent.setAppInfo(AppInfo.getAppVersion(), userId, userCode);
        // The device id comes from whatever StatService is current, and NoOpStatService returns
        // null.
        StatAgent.setHeaderExtras(userCode, OaidHelper.instance().getLocalOAID(),StatServiceHelper.get().getDeviceId());
    }

    public static void onEvent(String eventName, Object eventLabel) {
        onEvent(eventName, eventLabel, "");
    }

    public static void onEvent(String eventName, Object eventLabel, Object data) {
        onEvent(eventName, eventLabel, data, "");
    }

    public static void onEvent(String eventName, Object eventLabel, Object data, Object ext) {
        if (sInitialized) {
            // String.valueOf turns a null label, data or ext into the text "null".
            StatAgent.onEvent(AppRuntime.getInstance().getAppContext(), eventName, UserSession.getUserIdStr(), String.valueOf(eventLabel), String.valueOf(data), String.valueOf(ext));
            forceStatIfNeed();
        }
    }
}
