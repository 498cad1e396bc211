/*
 * Collects a name and an ID card number, encrypts both with the base class's encryptText and posts
 * them for real-name verification. A success either finishes this screen with RESULT_OK or, when
 * the response's isopen_rengong is 1, opens AuthManualActivity. Any child started with
 * REQUEST_AUTH_CARD that returns RESULT_OK makes this screen finish with RESULT_OK as well. The
 * close button finishes with RESULT_CANCELED. onCreate pins the window to the top of the screen at
 * a computed vertical offset.
 */
package qsbk.app.pay.ui.auth2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;

import http.HttpRequest;

import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.pay.R;
import qsbk.app.pay.ui.auth.AuthAbroadActivity;
import qsbk.app.pay.ui.auth.AuthBaseActivity;
import qsbk.app.pay.ui.auth.AuthManualActivity;

import app.common.ScreenUtils;

import adolescent.AdolescentModeHelper;

/**
 * 第二套身份认证: 输入身份证号码和身份证姓名
 */
@Route(path = "/auth/idcard2")
public class AuthCardActivity2 extends AuthBaseActivity {
    private static final String TAG = "AuthCardActivity2";
    /**
     * The manual-entry screen and the manual-verification screen both use this code, so
     * onActivityResult handles a RESULT_OK from either one the same way.
     */
    private static final int REQUEST_AUTH_CARD = 102;
    private EditText mNameEt;
    private EditText mCardEt;
    private TextView mErrorTips;
    private View mDoneBtn;

    @Override
    public int getLayoutId() {
        return R.layout.activity_auth_card2;
    }

    @Override
    public void initView() {
        // Taps outside the window do not dismiss it, so the only way out is the close button,
        // which reports RESULT_CANCELED, or a successful verification.
        setFinishOnTouchOutside(false);

        View manualTv = findViewById(R.id.tv_manual);
        manualTv.setOnClickListener(view -> startActivityForResult(new Intent(getActivity(), AuthAbroadActivity.class), REQUEST_AUTH_CARD));

        mNameEt = findViewById(R.id.et_name);
        mCardEt = findViewById(R.id.et_card);
        mErrorTips = findViewById(R.id.tv_error_tip);
        mDoneBtn = findViewById(R.id.btn_done);

        mDoneBtn.setOnClickListener(view -> checkIDCard());
        findViewById(R.id.close).setOnClickListener(view -> {
            setResult(RESULT_CANCELED);
            finish();
        });

        // Both fields register the base-class actions watcher, and this class overrides
        // updateActionsEnable to recompute the done button from both inputs.
        mNameEt.addTextChangedListener(getActionsWatcher());
        mCardEt.addTextChangedListener(getActionsWatcher());
    }

    private void checkIDCard() {
        HttpRequest.post("https://api.service.example/v1/realnameverify/idcard")
                .lifecycle(this)
                .tag("realnameverify_idcard2")
                .silent()
                .param("name", encryptText(getInputText(mNameEt)))
                .param("idcard", encryptText(getInputText(mCardEt)))
                .onSuccessCallback(response -> handleResponse(response))
                .onFailed((code, message) -> {
                    // Failure code -1732 passes the server message to AdolescentModeHelper instead
                    // of showing it. Every other failure shows the message in the error tip under
                    // the form.
                    if (code == -1732) {
                        AdolescentModeHelper.toAdolescent(this, message);
                    } else {
                        mErrorTips.setText(message);
                    }
                }).request();
    }

    private void handleResponse(BaseResponse response) {
        // A value of 1 continues verification on AuthManualActivity under the same request code.
        // Any other value finishes with RESULT_OK at once.
        int isManual = response.getSimpleDataInt("isopen_rengong");
        if (isManual == 1) {
            Intent intent = new Intent(getActivity(), AuthManualActivity.class);
            startActivityForResult(intent, REQUEST_AUTH_CARD);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTH_CARD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        // Example for the y offset: with a 2000 px screen at density 3, 360 dp is 1080 px and 65
        // dp is 195 px, so y = (2000 - 1080) / 2 - 195 = 265 px below the top.
        window.getAttributes().y = (ScreenUtils.getScreenHeight() - ScreenUtils.dp2Px(360)) / 2 - ScreenUtils.dp2Px(65);
    }

    @Override
    public void updateActionsEnable() {
        // The done button is enabled only while the name and the card number both pass the
        // base-class checks.
        mDoneBtn.setEnabled(isNameEnable(getInputText(mNameEt)) && isCardEnable(getInputText(mCardEt)));
    }
}
