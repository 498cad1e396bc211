/*
 * Info screen whose only action returns RESULT_OK; a touch outside the window does not close it.
 */
package qsbk.app.pay.ui.auth;

import qsbk.app.pay.R;

/**
 * 转人工审核的提示页，确认后返回 RESULT_OK
 */
public class AuthManualActivity extends AuthBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_manual;
    }

    @Override
    public void initView() {
        setFinishOnTouchOutside(false);
        findViewById(R.id.btn_done).setOnClickListener(view -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
