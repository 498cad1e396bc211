/*
 * Host for a dialog that cannot be cancelled. launch passes the text in, and onCreate shows it
 * through getMessage. Both buttons finish the activity; the positive one starts LoginActivity
 * first.
 */
package qsbk.app.remix.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.login.LoginActivity;

/**
 * Tells the user the account was signed out and offers to sign in again.
 */
public class DialogToLoginActivity extends AppCompatActivity {

    private static final String EXTRA_MESSAGE = "message";

    /**
     * @param message the push JSON (its "message" is shown) or the text itself
     */
    public static void launch(Context context, String message) {
        Intent intent = new Intent(context, DialogToLoginActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        // Starting an activity from a non-Activity context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SimpleDialog(this, R.style.SimpleDialog)
                .title(getString(R.string.dialog_to_login_title))
                .message(getMessage())
                .positiveAction(getString(R.string.dialog_to_login_action))
                .positiveActionClickListener(v -> {
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                })
                .negativeAction(getString(R.string.dialog_to_login_cancel))
                .negativeActionClickListener(v -> finish())
                .cancelable(false)
                .show();
    }

    private String getMessage() {
        String message = getIntent().getStringExtra(EXTRA_MESSAGE);
        try {
            // A JSON object yields its "message" value, or the whole string when that key is
            // missing. Text that is not JSON fails to parse and is returned as is; for example,
            // {"message":"hi"} gives hi, and plain hi gives hi.
            return new JSONObject(message).optString("message", message);
        } catch (Exception e) {
            return message;
        }
    }
}
