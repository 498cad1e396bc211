/*
 * Fixed-layout dialog with a title, a message and two buttons, each set through chained calls that
 * return the dialog. Builder holds the same values plus the cancel rule. Its build method creates
 * the dialog and routes both button taps back to the builder's own overridable handlers, passing
 * the hosting DialogFragment.
 */
package qsbk.app.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.Serializable;

import qsbk.app.core.R;

/**
 * 简单对话框：标题、内容、确定与取消按钮。
 */
public class SimpleDialog extends Dialog {

    private final TextView mTitleTv;
    private final TextView mMessageTv;
    private final Button mPositiveBtn;
    private final Button mNegativeBtn;

    public SimpleDialog(Context context, int style) {
        super(context, style);
        // The layout must contain all four ids used below; the fields are looked up once, here.
        setContentView(R.layout.core_dialog_simple);
        mTitleTv = findViewById(R.id.dialog_title);
        mMessageTv = findViewById(R.id.dialog_message);
        mPositiveBtn = findViewById(R.id.dialog_positive);
        mNegativeBtn = findViewById(R.id.dialog_negative);
    }

    public SimpleDialog title(CharSequence title) {
        return setText(mTitleTv, title);
    }

    public SimpleDialog message(CharSequence message) {
        return setText(mMessageTv, message);
    }

    public SimpleDialog positiveAction(CharSequence text) {
        return setText(mPositiveBtn, text);
    }

    public SimpleDialog negativeAction(CharSequence text) {
        return setText(mNegativeBtn, text);
    }

    public SimpleDialog positiveActionClickListener(View.OnClickListener listener) {
        mPositiveBtn.setOnClickListener(listener);
        return this;
    }

    public SimpleDialog negativeActionClickListener(View.OnClickListener listener) {
        mNegativeBtn.setOnClickListener(listener);
        return this;
    }

    public SimpleDialog cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    private SimpleDialog setText(TextView view, CharSequence text) {
        view.setText(text);
        // A null text hides the view, so any part the builder never set, such as a missing title
        // or negative action, takes up no space.
        view.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * 对话框的描述，由 DialogFragment 显示；按钮点击后先回调再关闭。
     */
    public static class Builder implements Serializable {

        protected final int mStyleId;
        protected CharSequence mTitle;
        protected CharSequence mMessage;
        protected CharSequence mPositiveText;
        protected CharSequence mNegativeText;
        /**
         * True unless setCancelable(false) is called; build hands this value to the fragment.
         */
        protected boolean mCancelable = true;

        public Builder(int styleId) {
            mStyleId = styleId;
        }

        public Builder title(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder message(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder positiveAction(CharSequence text) {
            mPositiveText = text;
            return this;
        }

        public Builder negativeAction(CharSequence text) {
            mNegativeText = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * The default handler only dismisses; an override that skips super leaves the dialog open.
         */
        public void onPositiveActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }

        public Dialog build(Context context, DialogFragment fragment) {
            SimpleDialog dialog = new SimpleDialog(context, mStyleId);
            // For example, a builder with only a message yields a dialog that shows the message
            // alone, with the title and both buttons gone.
            dialog.title(mTitle).message(mMessage).positiveAction(mPositiveText).negativeAction(mNegativeText);
            // The listeners capture the fragment, so a tap reaches this builder's handler along
            // with the fragment that hosts the dialog.
            dialog.positiveActionClickListener(v -> onPositiveActionClicked(fragment));
            dialog.negativeActionClickListener(v -> onNegativeActionClicked(fragment));
            // Set on the fragment rather than the dialog, because DialogFragment applies its own
            // cancelable flag to the dialog it shows.
            fragment.setCancelable(mCancelable);
            return dialog;
        }
    }
}
