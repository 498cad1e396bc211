/*
 * A confirm dialog whose text is picked in the constructor. The confirm button dismisses the
 * dialog before calling a listener that can be set later, and the cancel button only dismisses it.
 */
package pk;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import qsbk.app.live.R;

/**
 * Confirms leaving a PK. Style 1: close the PK, 2: close the live during a PK, 3: the PK is
 * still running. A given tip replaces the style's text.
 */
public class PkDialog extends Dialog {
    private View.OnClickListener mPositiveListener;

    public PkDialog(Activity activity, int style) {
        this(activity, style, null);
    }

    public PkDialog(Activity activity, int style, String tips) {
        super(activity);
        setContentView(R.layout.live_pk_dialog);
        TextView tvTips = findViewById(R.id.tv_pk_tips);
        // A non-empty tip wins over the style, and any style other than 1 and 2, not only 3, shows
        // the running text.
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        } else if (style == 1) {
            tvTips.setText(R.string.live_pk_close_tips);
        } else if (style == 2) {
            tvTips.setText(R.string.live_pk_close_live_tips);
        } else {
            tvTips.setText(R.string.live_pk_running_tips);
        }
        findViewById(R.id.btn_pk_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.btn_pk_confirm).setOnClickListener(v -> {
            // The listener is read at click time, so it may be set at any point before the click;
            // without one, confirm just closes the dialog.
            dismiss();
            if (mPositiveListener != null) {
                mPositiveListener.onClick(v);
            }
        });
    }

    public PkDialog positiveActionClickListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        // Returns the dialog so the call can be chained after construction.
        return this;
    }
}
