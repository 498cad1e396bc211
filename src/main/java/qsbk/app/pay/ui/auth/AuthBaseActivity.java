/*
 * Base for the verification screens. Subclasses attach getActionsWatcher to their fields and
 * override updateActionsEnable, which the watcher calls after each change. The check methods
 * validate trimmed input, and encryptText encrypts values with AUTH_KEY before they are sent.
 */
package qsbk.app.pay.ui.auth;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import app.common.AesCipher;
import app.common.Logger;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * 实名认证页面基类：输入检查、输入变化时刷新按钮状态、提交前加密
 */
public abstract class AuthBaseActivity extends BaseActivity {
    private static final String TAG = "AuthBaseActivity";
    /**
     * 认证信息加密密钥（与服务器约定，占位值）
     */
    private static final String AUTH_KEY = "AUTH_KEY_PLACEHO";
    private static final int[] CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CARD_CHECKS = "10X98765432";

    /**
     * One watcher instance serves every field; only afterTextChanged acts, and it calls whichever
     * updateActionsEnable the subclass provides.
     */
    private final TextWatcher mActionsWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateActionsEnable();
        }
    };

    public TextWatcher getActionsWatcher() {
        return mActionsWatcher;
    }

    /**
     * 输入变化时刷新按钮可用状态，子类按各自的输入项实现
     */
    public void updateActionsEnable() {
    }

    public String getInputText(EditText editText) {
        // A null field reads as empty and surrounding spaces are dropped; for example, "  ab "
        // becomes "ab".
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /**
     * AES 加密后 Base64；加密失败时为空串，服务器会拒绝
     */
    public String encryptText(String text) {
        try {
            return AesCipher.encrypt(text, AUTH_KEY);
        } catch (Exception e) {
            Logger.e(TAG, "encryptText", e);
            return "";
        }
    }

    /**
     * 姓名：2～20 个字符
     */
    public boolean isNameEnable(String name) {
        return !TextUtils.isEmpty(name) && name.length() >= 2 && name.length() <= 20;
    }

    /**
     * 18 位身份证号码，末位校验码符合 GB 11643
     */
    public boolean isCardEnable(String card) {
        // matches() covers the whole string, so the card must be exactly 17 digits followed by a
        // digit, X or x.
        if (card == null || !card.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * CARD_WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by the weight at its position, and the sum mod
        // 11 picks the check character. For example, 1 followed by sixteen zeros sums to 7, giving
        // '5'; a lowercase x is upper-cased before the compare.
        return Character.toUpperCase(card.charAt(17)) == CARD_CHECKS.charAt(sum % 11);
    }

    /**
     * 11 位手机号，1 开头
     */
    public boolean isPhoneEnable(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    /**
     * 4～6 位数字验证码
     */
    public boolean isCodeEnable(String code) {
        // For example, "1234" passes, while "123" and "1234567" fail.
        return code != null && code.matches("\\d{4,6}");
    }
}
