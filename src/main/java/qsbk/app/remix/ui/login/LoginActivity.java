/*
 * One-tap phone login screen. On open it asks the one-key SDK for phone info and shows it. Tapping
 * the login button asks the SDK for a token, which login() posts to the server. The server's user
 * object and token go to AccountManager and LoginDataStore, and the screen then closes with
 * RESULT_OK. The close button finishes without setting a result.
 */
package qsbk.app.remix.ui.login;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;

import app.AccountManager;
import app.common.AppRuntime;
import app.common.LoginDataStore;
import app.common.ToastUtils;
import http.HttpRequest;
import login.LoginData;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;
import tracker.ClickAgent;

/**
 * 登录页：本机号码一键登录，成功后保存用户与令牌并以 RESULT_OK 返回。
 */
@Route(path = "/user/login")
public class LoginActivity extends BaseActivity {

    private static final String URL_LOGIN_ONE_KEY = "https://api.app.example/v1/user/login/onekey";

    private TextView mPhoneTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        mPhoneTv = findViewById(R.id.login_phone);
        OneKeyLoginManager.getInstance().getPhoneInfo((code, result) -> {
            // On any other code the phone label keeps the text from its layout.
            if (code == OneKeyLoginManager.CODE_SUCCESS) {
                mPhoneTv.setText(result);
            }
        });
        findViewById(R.id.login_one_key).setOnClickListener(v -> {
            ClickAgent.onClick(v);
            OneKeyLoginManager.getInstance().getLoginToken((code, token) -> {
                if (code == OneKeyLoginManager.CODE_SUCCESS) {
                    login(token);
                } else {
                    ToastUtils.Short(R.string.login_one_key_failed);
                }
            });
        });
        findViewById(R.id.login_close).setOnClickListener(v -> finish());
    }

    private void login(String oneKeyToken) {
        HttpRequest.post(URL_LOGIN_ONE_KEY).tag("login_one_key").lifecycle(this)
                .param("token", oneKeyToken)
                .onSuccess(body -> {
                    // The user JSON object is turned back into a string so the shared JSON helper
                    // can map it to User.
                    User user = AppRuntime.fromJson(String.valueOf(body.optJSONObject("user")), User.class);
                    String token = body.optString("token");
                    AccountManager.getInstance().setToken(token);
                    AccountManager.getInstance().setUser(user);
                    // Saved after AccountManager is updated, and stamped with the current
                    // wall-clock milliseconds.
                    LoginDataStore.getInstance().saveLoginData(new LoginData(user, token, System.currentTimeMillis()));
                    // Set before finish so the caller receives RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                })
                .request();
    }
}
