/*
 * Opens the live-stream player screen for a given live item, passing the item and a JSON string
 * that tags where the click came from. A null item does nothing.
 */
package app.live;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.live.ui.LivePullActivity;

public class LiveLauncher {
    private LiveLauncher() {}

    public static void toLive(Activity activity, CommonVideo live) {
        if (live != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("live_click_origin", "登录页");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(activity, LivePullActivity.class);
            intent.putExtra("extra_json_data", jsonObject.toString());
            intent.putExtra("live", live);
            // The task that will hold the player is cleared first, so the player becomes its root
            // and back leaves the task instead of returning here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
