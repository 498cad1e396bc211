// Stand-in for the in-house stat SDK (not served). It keeps the events it gets and, when
// asked to report, writes the header and the kept events to the log and forgets them.
package app.statsdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatAgent {

    private static final String TAG = "StatAgent";

    private static String sAppId;
    private static boolean sDebug;
    private static String sVersion;
    private static String sUserId;
    private static String sUserCode;
    private static String sOaid;
    private static String sDeviceId;
    private static final List<String> sEvents = new ArrayList<>();

    public static synchronized void init(String appId, Context context) {
        sAppId = appId;
    }

    public static synchronized void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static synchronized void setAppInfo(String version, String userId, String userCode) {
        sVersion = version;
        sUserId = userId;
        sUserCode = userCode;
    }

    public static synchronized void setHeaderExtras(String userCode, String oaid, String deviceId) {
        sUserCode = userCode;
        sOaid = oaid;
        sDeviceId = deviceId;
    }

    public static synchronized void onEvent(Context context, String event, String userId, String label, String var, String ext) {
        String line = event + "|" + userId + "|" + label + "|" + var + "|" + ext;
        sEvents.add(line);
        if (sDebug) {
            Log.d(TAG, "event " + line);
        }
    }

    public static synchronized void forceReport(Context context) {
        Log.i(TAG, "report app=" + sAppId + " extra=" + StatConfig.getInstance().getExtra() + " version=" + sVersion
                + " user=" + sUserId + " code=" + sUserCode + " oaid=" + sOaid + " did=" + sDeviceId
                + " events=" + sEvents.size());
        for (String event : sEvents) {
            Log.i(TAG, event);
        }
        sEvents.clear();
    }
}
