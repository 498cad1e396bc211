// Stand-in for the KProgressHUD library (not served): a small dialog with a spinner and a label,
// built when the HUD is created and shown on show().
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final ProgressDialog mProgressDialog;
    private float mDimAmount;

    private KProgressHUD(Context context) {
        mProgressDialog = new ProgressDialog(context);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * Only the indeterminate spinner exists here.
     */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD setLabel(String label) {
        // The label is read only in onCreate, when the dialog first builds its view, so a label
        // set after the first show() never appears; KProgressHUD's own setLabel also updates a
        // label already on screen.
        mProgressDialog.mLabel = label;
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        mProgressDialog.setCancelable(cancellable);
        return this;
    }

    /**
     * The platform spinner turns at its own speed.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public KProgressHUD show() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
            Window window = mProgressDialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(mDimAmount);
            }
        }
        return this;
    }

    public void dismiss() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private static class ProgressDialog extends Dialog {
        private String mLabel;

        ProgressDialog(Context context) {
            super(context);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);
            content.setBackgroundColor(0xCC000000);
            content.addView(new ProgressBar(getContext()));
            if (!TextUtils.isEmpty(mLabel)) {
                TextView label = new TextView(getContext());
                label.setTextColor(Color.WHITE);
                label.setText(mLabel);
                content.addView(label);
            }
            setContentView(content);
            if (getWindow() != null) {
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }
}
