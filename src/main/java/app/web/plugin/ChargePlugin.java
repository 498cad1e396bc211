/*
 * JS bridge plugin for the charge action. exec opens the payment page for a result with request
 * code 199 and keeps the page's callback. onActivityResult answers that callback once, with code 0
 * and a success message on RESULT_OK, or with code 1 and a failure message otherwise.
 */
package app.web.plugin;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import qsbk.app.core.R;
import qsbk.app.core.web.plugin.Callback;

import app.common.AppRuntime;
import app.web.JsPlugin;

public class ChargePlugin extends JsPlugin {
    public static final int CHARGE_CODE = 199;
    public static final String MODEL = "charge";
    private static final String[] ACTION = {"charge"};
    private Callback mChargeCallback = null;

    @Override
    public void exec(String action, JSONObject data, Callback callBack) {
        if (ACTION[0].equalsIgnoreCase(action)) {
            Activity activity = mBridge.getCurActivity();
            // Only one callback is held, so a second charge request made before the result arrives
            // replaces the first.
            mChargeCallback = callBack;
            AppRuntime.getInstance().getUserInfoProvider().toPay(activity, "充值活动", CHARGE_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHARGE_CODE) {
            if (mChargeCallback != null) {
                if (resultCode == Activity.RESULT_OK) {
                    mChargeCallback.sendResult(0, "", mBridge.getCurActivity().getString(R.string.charge_success));
                } else {
                    mChargeCallback.sendResult(1, mBridge.getCurActivity().getString(R.string.charge_fail), "");
                }
                // Cleared so that a later result with the same request code is not sent again.
                mChargeCallback = null;
            }
        }
    }

    @Override
    public void onDestroy() {

    }
}
