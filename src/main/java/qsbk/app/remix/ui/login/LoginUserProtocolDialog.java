/*
 * Non-cancelable dialog, so back presses and outside taps can't close it and one of its two
 * buttons must be pressed; disagreeing leaves any stored preference as it was.
 */
package qsbk.app.remix.ui.login;

import android.app.Dialog;
import android.content.Context;

import app.common.AppPrefs;
import qsbk.app.remix.R;

/**
 * 隐私政策对话框：同意时记下 AppPrefs.userPrivacyPolicy 后关闭，不同意直接关闭。
 */
public class LoginUserProtocolDialog extends Dialog {

    public LoginUserProtocolDialog(Context context) {
        super(context, R.style.SimpleDialog);
        setContentView(R.layout.dialog_user_protocol);
        setCancelable(false);
        findViewById(R.id.protocol_agree).setOnClickListener(v -> {
            AppPrefs.INSTANCE.setUserPrivacyPolicy(true);
            dismiss();
        });
        findViewById(R.id.protocol_disagree).setOnClickListener(v -> dismiss());
    }
}
