/*
 * Fragment that hosts a SimpleDialog.Builder: newInstance stores the builder, and onCreateDialog
 * lets it build a dialog wired to this fragment.
 */
package qsbk.app.core.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * 显示 SimpleDialog.Builder 描述的对话框。
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    private SimpleDialog.Builder mBuilder;

    public static DialogFragment newInstance(SimpleDialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        // Kept only in this field and not in the arguments, so a fragment that the system
        // recreates has no builder.
        fragment.mBuilder = builder;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            // Rebuilt by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return mBuilder.build(requireContext(), this);
    }
}
