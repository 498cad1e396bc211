/*
 * Shows the newcomer gift-pack offer as a dialog. The buy button hands off to the app's pay page
 * through the user info provider, with REQUEST_PAY as the request code, and the cancel button only
 * closes the dialog.
 */
package qsbk.app.live.presenter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import app.common.AppRuntime;
import qsbk.app.live.R;

/**
 * Payments offered in the room: the newcomer's special gift pack goes to the pay page.
 */
public class PayPresenter extends LivePresenter {
    public static final int REQUEST_PAY = 30001;

    public PayPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * @param r     the pack's source key, kept in the pay page's "from"
     * @param money the pack's price
     * @param rate  price multiplier of the offer
     */
    public void showNewerSpecialGiftDialog(String r, String money, long roomId, long rid, float rate) {
        FragmentActivity activity = getActivity();
        // The pay page's source string joins the four values with underscores: r "pack", roomId
        // 12, rid 5 and rate 1.5 give "pack_12_5_1.5". A float rate always prints with a decimal
        // point, so a rate of 2 becomes "2.0".
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.live_newer_special_gift, money))
                .setPositiveButton(R.string.live_newer_special_gift_buy, (dialog, which) ->
                        AppRuntime.getInstance().getUserInfoProvider().toPay(activity, r + "_" + roomId + "_" + rid + "_" + rate, REQUEST_PAY))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
