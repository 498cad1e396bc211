package qsbk.app.stream.bytedance.fragment;

import androidx.fragment.app.Fragment;

import java.io.File;

import qsbk.app.stream.bytedance.ByteDanceRenderPresenter;
import qsbk.app.stream.bytedance.model.ComposerNode;

/**
 * The beauty panel. It keeps the composer nodes last chosen and reports every change to its
 * callback.
 */
public class EffectFragment extends Fragment {

    public interface EffectCallback {
        void onDefaultClick();

        void updateComposeNodes(String[] nodes);

        void updateComposeNodeIntensity(ComposerNode node);

        void onFilterSelected(File file);

        void onFilterValueChanged(float value);

        void setEffectOn(boolean on);
    }

    private ByteDanceRenderPresenter.AvailableChecker mChecker;
    private EffectCallback mCallback;
    private String[] mSelectedNodes;
    private boolean mEffectOn;

    public EffectFragment setCheckAvailableCallback(ByteDanceRenderPresenter.AvailableChecker checker) {
        mChecker = checker;
        return this;
    }

    public void setCallback(EffectCallback callback) {
        mCallback = callback;
    }

    public boolean hasCachedState() {
        return mSelectedNodes != null;
    }

    public boolean hasEffect() {
        return mEffectOn;
    }

    /**
     * Applies the default beauty: effects on, no composer node chosen.
     */
    public void onDefaultClick() {
        mSelectedNodes = new String[0];
        if (mCallback != null) {
            mCallback.onDefaultClick();
        }
        setEffectOn(true);
    }

    /**
     * Applies the nodes chosen before again.
     */
    public void recoverState() {
        if (mCallback != null && mSelectedNodes != null) {
            mCallback.updateComposeNodes(mSelectedNodes);
        }
        setEffectOn(mEffectOn);
    }

    /**
     * Turns the beauty off because another panel took over.
     */
    public void onClose() {
        setEffectOn(false);
    }

    private void setEffectOn(boolean on) {
        mEffectOn = on;
        if (mCallback != null) {
            mCallback.setEffectOn(on);
        }
    }
}
