/*
 * Shows a blank screen that decides whether the user may start creating a family. A logged-out
 * user is sent to login and the activity closes. Otherwise a server check runs: on success it
 * opens FamilyCreateActivity and finishes, and on failure it shows a dialog with the server's
 * message that cannot be dismissed by cancelling. Pressing that dialog's button closes the screen.
 */
package qsbk.app.live.ui.family;

import android.content.Intent;
import android.os.Bundle;

import http.HttpRequest;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;

import app.common.AppRuntime;

public class FamilyBlankActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        // 首先检查是否已登录
        User user = AppRuntime.getInstance().getUserInfoProvider().getUser();
        // A logged-in state with no cached user also counts as logged out; the login screen is
        // opened with request code 1001.
        if (!AppRuntime.getInstance().getUserInfoProvider().isLogin() || user == null) {
            AppRuntime.getInstance().getUserInfoProvider().toLogin(getActivity(), 1001);
            finish();
            return;
        }

        HttpRequest.get("https://live.liveapp.example/family/create/check")
                .tag("family_create_apply")
                .silent()
                .onSuccessCallback(response -> {
                    startActivity(new Intent(getActivity(), FamilyCreateActivity.class));
                    finish();
                })
                .onFailed((code, message) -> {
                    // Because the dialog is non-cancelable, only its positive button can finish
                    // the activity, so the blank screen stays behind it until the user
                    // acknowledges.
                    SimpleDialog.Builder dialogFragment = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {
                        @Override
                        public void onPositiveActionClicked(DialogFragment dialog) {
                            super.onPositiveActionClicked(dialog);
                            finish();
                        }
                    };

                    // The body text is the message returned by the failed request, shown
                    // unchanged.
                    dialogFragment.title(getString(R.string.family_warm_prompt)).message(message)
                            .positiveAction(getString(R.string.family_create_i_know))
                            .setCancelable(false);
                    AppRuntime.showDialogFragment(getActivity(), dialogFragment);
                }).request();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background keeps this otherwise empty screen from showing a solid
        // blank page.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }
}
