/*
 * Enforces a maximum character count on text edits through the InputFilter hook.
 */
package common;

import android.text.InputFilter;
import android.text.Spanned;

import app.common.ToastUtils;

/**
 * Cuts input beyond max characters and shows the given toast when it does.
 */
public class MaxLengthFilter implements InputFilter {
    private final int mMax;
    private final int mToastRes;

    public MaxLengthFilter(int max, int toastRes) {
        mMax = max;
        mToastRes = toastRes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // keep is the room left once the replaced range is removed. Example: max 10, dest has 8
        // characters and 2 of them are being replaced, so keep is 4; a 6-character paste is cut to
        // its first 4 and the toast shows.
        int keep = mMax - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        ToastUtils.Short(mToastRes);
        if (keep <= 0) {
            return "";
        }
        return source.subSequence(start, start + keep);
    }
}
