package qsbk.app.stream.bytedance.fragment;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.io.File;

import qsbk.app.stream.bytedance.ByteDanceRenderPresenter;

/**
 * A sticker panel of one type (256 sticker, 512 animoji, 768 AR scan). It keeps the chosen
 * sticker and reports a choice, or null when cleared, to its callback.
 */
public class StickerFragment extends Fragment {

    public interface StickerCallback {
        void onStickerSelected(File item);
    }

    private ByteDanceRenderPresenter.AvailableChecker mChecker;
    private StickerCallback mCallback;
    private int mType;
    private String mSelectedPath;

    public StickerFragment setCheckAvailableCallback(ByteDanceRenderPresenter.AvailableChecker checker) {
        mChecker = checker;
        return this;
    }

    public StickerFragment setType(int type) {
        mType = type;
        return this;
    }

    public void setCallback(StickerCallback callback) {
        mCallback = callback;
    }

    /**
     * Marks the sticker at path as chosen without reporting it.
     */
    public void setSelectItem(String path) {
        mSelectedPath = path;
    }

    /**
     * Chooses the sticker at path again and reports it.
     */
    public void recoverState(String path) {
        if (mChecker != null && !mChecker.checkAvailable(mType)) {
            return;
        }
        mSelectedPath = path;
        if (mCallback != null) {
            mCallback.onStickerSelected(TextUtils.isEmpty(path) ? null : new File(path));
        }
    }

    /**
     * Clears the choice because another panel took over.
     */
    public void onClose() {
        mSelectedPath = null;
    }
}
