/*
 * Lets a logged-in user report another user. report shows a dialog of reasons, and requestReport
 * posts the chosen reason along with the origin and id of both the reported user and the current
 * user.
 */
package app.remix;

import androidx.appcompat.app.AlertDialog;

import http.HttpRequest;

import session.UserSession;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

import app.common.AppRuntime;
import app.common.ToastUtils;

public class ReportHelper {
    public static void report(BaseActivity activity, User user) {
        // Without an activity, a target user or a login, nothing is shown.
        if (activity == null
                || user == null
                || !AppRuntime.getInstance().getUserInfoProvider().isLogin()) {
            return;
        }
        String[] types = activity.getResources().getStringArray(R.array.live_report_types);
        new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(activity.getString(R.string.live_report_select_tips))
                .setItems(types, (dialog, which) -> requestReport(activity, user, types[which]))
                .setNegativeButton(activity.getString(R.string.setting_cancel), null)
                .create()
                .show();
    }

    public static void requestReport(BaseActivity activity, User user, String content) {
        HttpRequest.post("https://live.sample-live.example/user/report")
                .tag("live_report")
                .param("s_source", user.getOriginStr())
                .param("s_uid", user.getOriginIdStr())
                .param("c_source", UserSession.getUserOriginStr())
                .param("c_uid", UserSession.getUserOriginIdStr())
                .param("c_content", content)
                .onPreExecute(() -> activity.showSavingDialog(R.string.share_report_processing))
                .onSuccess(result -> ToastUtils.Short(result.optString("msg")))
                .onFinished(activity::hideSavingDialog)
                .request();
    }
}
