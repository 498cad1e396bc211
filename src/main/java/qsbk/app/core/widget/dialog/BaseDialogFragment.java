/*
 * Dialog fragment whose subclass supplies a layout, a size and view setup. onCreateView inflates
 * the layout, onViewCreated passes the view to initViews, and onStart sizes the window to full
 * width and wrapped height unless a subclass overrides those sizes.
 */
package qsbk.app.core.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 自定义布局的对话框：getLayoutId 的布局，宽高取 getWidthLayout / getHeightLayout，视图建好后 initViews。
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutId();

    public abstract void initViews(@Nullable View view);

    public int getWidthLayout() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getHeightLayout() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog, and the title request is
        // skipped in that case.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Set after super.onStart has shown the dialog, so these sizes override the window's
            // defaults.
            getDialog().getWindow().setLayout(getWidthLayout(), getHeightLayout());
        }
    }
}
