/*
 * Verifies identity by phone. The user enters a number, requests an SMS code, types the code and
 * submits both, encrypted, for real-name verification. A successful code request starts a
 * 60-second countdown, and the mCountDowning flag keeps the verify button disabled until the
 * countdown ends. updateActionsEnable recomputes the verify and done buttons and clears the error
 * tip, and both fields register the base-class actions watcher that it overrides. A verification
 * success finishes with RESULT_OK or, when isopen_rengong is 1, opens AuthManualActivity. A
 * RESULT_OK from any child started with REQUEST_AUTH_MOBILE also finishes with RESULT_OK.
 */
package qsbk.app.pay.ui.auth2;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.HashMap;
import java.util.Map;

import http.HttpRequest;

import session.UserSession;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.pay.R;
import qsbk.app.pay.ui.auth.AuthAbroadActivity;
import qsbk.app.pay.ui.auth.AuthBaseActivity;
import qsbk.app.pay.ui.auth.AuthManualActivity;

import app.common.ScreenUtils;
import app.common.ToastUtils;

/**
 * 第二套身份认证: 输入手机号和收到的验证码
 */
@Route(path = "/auth/mobile2")
public class AuthMobileActivity2 extends AuthBaseActivity {
    private static final String TAG = "AuthMobileActivity2";
    /**
     * The manual-entry screen and the manual-verification screen share this request code, so
     * onActivityResult treats a RESULT_OK from either one alike.
     */
    private static final int REQUEST_AUTH_MOBILE = 101;
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private TextView mVerifyTv;
    private TextView mErrorTips;
    private View mDoneBtn;

    /**
     * The flag is true from startCountDown until the timer's onFinish. While it is set,
     * updateVerifyTvEnable keeps the verify button disabled even for a valid phone number.
     */
    private boolean mCountDowning = false;
    /**
     * This field stays null until the first successful code request. Each later request replaces
     * it with a new timer.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_mobile2;
    }

    @Override
    public void initView() {
        // Taps outside the window do not dismiss it, so the user leaves through the close button,
        // which sets RESULT_CANCELED, or by finishing verification.
        setFinishOnTouchOutside(false);

        mPhoneEt = findViewById(R.id.et_phone);
        mCodeEt = findViewById(R.id.et_code);
        mVerifyTv = findViewById(R.id.tv_verify_code);
        mErrorTips = findViewById(R.id.tv_error_tip);

        View manualTv = findViewById(R.id.tv_manual);
        manualTv.setOnClickListener(view -> startActivityForResult(new Intent(getActivity(), AuthAbroadActivity.class), REQUEST_AUTH_MOBILE));

        mDoneBtn = findViewById(R.id.btn_done);
        mDoneBtn.setOnClickListener(view -> checkCode());

        mPhoneEt.addTextChangedListener(getActionsWatcher());
        mCodeEt.addTextChangedListener(getActionsWatcher());

        mVerifyTv.setOnClickListener(view -> {
            // The phone number is checked again at tap time. An invalid number shows a toast and
            // sends no request.
            if (isPhoneEnable()) {
                requestCode();
            } else {
                ToastUtils.Short(R.string.auth_mobile_wrong);
            }
        });

        findViewById(R.id.close).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTH_MOBILE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.getAttributes().y = (ScreenUtils.getScreenHeight() - ScreenUtils.dp2Px(360)) / 2 - ScreenUtils.dp2Px(50);
    }

    @Override
    public void onDestroy() {
        // The running timer is cancelled so that onTick and onFinish do not update views after the
        // screen is destroyed. The null check covers a screen where no code was ever requested.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private String getInputPhone() {
        return getInputText(mPhoneEt);
    }

    private String getInputCode() {
        return getInputText(mCodeEt);
    }

    private boolean isPhoneEnable() {
        return isPhoneEnable(getInputPhone());
    }

    private boolean isCodeEnable() {
        return isCodeEnable(getInputCode());
    }

    private void updateVerifyTvEnable() {
        // Requesting a code needs a valid phone number and no countdown in progress.
        boolean enable = isPhoneEnable() && !mCountDowning;
        mVerifyTv.setEnabled(enable);
    }

    private boolean updateDoneBtnEnable() {
        boolean enable = isPhoneEnable() && isCodeEnable();
        mDoneBtn.setEnabled(enable);
        return enable;
    }

    @Override
    public void updateActionsEnable() {
        super.updateActionsEnable();

        updateVerifyTvEnable();

        // Each call clears the previous server error, so a stale message disappears as soon as the
        // inputs are recomputed.
        mErrorTips.setText("");

        if (updateDoneBtnEnable()) {
            mDoneBtn.setEnabled(true);
        }
    }

    private void startCountDown() {
        mCountDowning = true;
        updateVerifyTvEnable();

        // This fixed text shows until the first tick replaces it with the computed countdown text.
        mVerifyTv.setText(getString(R.string.register_verify_code_resent_60));

        // The timer runs for 60000 ms with 1000 ms ticks. onTick shows whole seconds by integer
        // division, so 58999 ms left is shown as 58.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                mVerifyTv.setText(millisUntilFinished / 1000 + "s" + getString(R.string.register_verify_code_resent));
            }

            @Override
            public void onFinish() {
                // The flag is cleared before updateVerifyTvEnable runs, so the button is
                // re-enabled at once if the phone number is still valid.
                mCountDowning = false;
                updateVerifyTvEnable();
                mVerifyTv.setText(R.string.register_get_verify_code);
            }
        }.start();
    }

    public void requestCode() {
        HttpRequest.post("https://api.service.example/v1/thirdparty/smscode")
                .lifecycle(this)
                .tag("get_check_code_auth_2")
                .silent()
                .params(() -> {
                    Map<String, String> map = new HashMap<>();
                    map.put("mobile", encryptText(getInputPhone()));
                    map.put("from_ori", "phone_verify");
                    map.put("source", UserSession.getUserOriginStr());
                    map.put("source_id", UserSession.getUserIdStr());
                    return map;
                })
                .onSuccessCallback(response -> {
                    ToastUtils.Short(getString(R.string.register_verify_code_sent));
                    // The countdown starts only after the server accepts the request. A failed
                    // request leaves the verify button usable and shows the message in the error
                    // tip.
                    startCountDown();
                }).onFailed((code, message) -> {
            mErrorTips.setText(message);
        }).request();
    }

    private void handleResponse(BaseResponse response) {
        // A value of 1 continues on AuthManualActivity under REQUEST_AUTH_MOBILE. Any other value
        // finishes with RESULT_OK.
        int isManual = response.getSimpleDataInt("isopen_rengong");
        if (isManual == 1) {
            Intent intent = new Intent(getActivity(), AuthManualActivity.class);
            startActivityForResult(intent, REQUEST_AUTH_MOBILE);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends the encrypted phone number and SMS code. Success goes to handleResponse, and failure
     * shows the server message in the error tip.
     */
    private void checkCode() {
        HttpRequest.post("https://api.service.example/v1/realnameverify/phone")
                .lifecycle(this)
                .tag("realnameverify_phone")
                .silent()
                .param("mobile", encryptText(getInputPhone()))
                .param("smscode", encryptText(getInputCode()))
                .onSuccessCallback(response -> handleResponse(response))
                .onFailed((code, message) -> {
                    mErrorTips.setText(message);
                }).request();
    }
}
