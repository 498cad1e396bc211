/*
 * Form for manual verification. Both fields share the base watcher, so every edit re-runs
 * updateActionsEnable. Done posts both values through encryptText, and close returns
 * RESULT_CANCELED.
 */
package qsbk.app.pay.ui.auth;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import http.HttpRequest;
import qsbk.app.pay.R;

/**
 * 非中国大陆居民的人工认证：姓名与证件号码加密提交，服务器受理后返回 RESULT_OK
 */
public class AuthAbroadActivity extends AuthBaseActivity {
    private EditText mNameEt;
    private EditText mCardEt;
    private TextView mErrorTips;
    private View mDoneBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_abroad;
    }

    @Override
    public void initView() {
        // Stops a stray touch outside the window from finishing the form.
        setFinishOnTouchOutside(false);
        mNameEt = findViewById(R.id.et_name);
        mCardEt = findViewById(R.id.et_card);
        mErrorTips = findViewById(R.id.tv_error_tip);
        mDoneBtn = findViewById(R.id.btn_done);
        mDoneBtn.setOnClickListener(view -> submit());
        findViewById(R.id.close).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        mNameEt.addTextChangedListener(getActionsWatcher());
        mCardEt.addTextChangedListener(getActionsWatcher());
    }

    @Override
    public void updateActionsEnable() {
        mErrorTips.setText("");
        // Each edit clears the last error. Done needs a 2–20 character name and a card of at least
        // 5 characters after trimming; for example, "Li" with "12345" enables it.
        mDoneBtn.setEnabled(isNameEnable(getInputText(mNameEt)) && getInputText(mCardEt).length() >= 5);
    }

    private void submit() {
        // Values are trimmed by getInputText before encryption. On failure the failure message is
        // shown and the form stays open, and the next edit clears it.
        HttpRequest.post("https://api.service.example/v1/realnameverify/manual")
                .lifecycle(this)
                .tag("realnameverify_manual")
                .silent()
                .param("name", encryptText(getInputText(mNameEt)))
                .param("certificate", encryptText(getInputText(mCardEt)))
                .onSuccessCallback(response -> {
                    setResult(RESULT_OK);
                    finish();
                })
                .onFailed((code, message) -> mErrorTips.setText(message))
                .request();
    }
}
