/*
 * Owns the native effect RenderManager and the four feature panels (effect/beauty, sticker,
 * animoji, AR scan) shown in one board container. Panel callbacks turn user choices into
 * EffectParam items, and setEffect queues them under a lock. fireEffects later drains the queue
 * into the RenderManager, and processTexture renders frames with whatever has been applied. init
 * must succeed first: it needs the license file and an init result of 0, and until then queued
 * items are polled and discarded. onFragmentWorking keeps the panels mutually exclusive, and the
 * chosen sticker path is persisted in AppPrefs and restored by init.
 */
package qsbk.app.stream.bytedance;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.RenderManager;

import java.io.File;
import java.util.LinkedList;

import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.FileUtils;
import app.common.Logger;
import app.common.ScreenUtils;
import app.common.ToastUtils;

import qsbk.app.core.mvp.BasePresenter;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.widget.dialog.CommonDialog;
import qsbk.app.stream.R;
import qsbk.app.stream.bytedance.fragment.EffectFragment;
import qsbk.app.stream.bytedance.fragment.StickerFragment;
import qsbk.app.stream.bytedance.fragment.TabStickerFragment;
import qsbk.app.stream.bytedance.model.ComposerNode;

import live.LiveRoomActivity;
import live.PkPunishable;
import qsbk.app.stream.StreamActivity;

import effect.EffectParam;
import effect.ModelPathConfig;

public class ByteDanceRenderPresenter extends BasePresenter {
    public static final String TAG = "ByteDanceRenderPresenter";

    /**
     * Asked by the panels whether an item type may be used; this presenter only ever supplies the
     * lambda in mCheckAvailableCallback.
     */
    public interface AvailableChecker {
        boolean checkAvailable(int type);
    }

    public interface CloseCallback {
        void onClose();
    }

    /**
     * Passed to EffectFragment under the "effect_type" argument; generateEffectFragment always
     * passes CAMERA.
     */
    public enum EffectType{
        CAMERA,VIDEO
    }

    /**
     * Guards mEffectNodes, which is filled by setEffect and drained by fireEffects.
     */
    private final Object mEffectLock = new Object();
    private RenderManager mRenderManager;
    /**
     * Created lazily by the first setEffect, so null simply means nothing has been queued yet.
     */
    private LinkedList<EffectParam> mEffectNodes;
    /**
     * Volatile because the panel callback writes it while processTexture reads it, and the two
     * need not run on the same thread.
     */
    private volatile boolean mEffectOn = true;
    public MutableLiveData<Boolean> isSticker = new MutableLiveData<>();
    public MutableLiveData<Boolean> isBeauty = new MutableLiveData<>();
    private Runnable mOnInitErrorCallback;
    /**
     * Returns true for every type, so every panel treats all items as available.
     */
    private final AvailableChecker mCheckAvailableCallback = value -> true;
    public EffectFragment mEffectFragment;
    private FrameLayout mFeatureContainer;
    private StickerFragment mStickerFragment;
    private StickerFragment mAnimojiFragment;
    private StickerFragment mARScanFragment;
    /**
     * Null means no sticker is selected; the sticker callback stores "" rather than null on
     * deselect, and onFragmentWorking only tests for null, so "" still counts as a value there.
     */
    private String mSavedStickerPath;
    private String mSavedAnimojiPath;
    private String mSavedArscanPath;

    /**
     * The container lookup is repeated in showFeature if it returns null here.
     */
    public ByteDanceRenderPresenter(FragmentActivity activity) {
        super(activity);
        mFeatureContainer = findViewById(R.id.board_container);
    }

    /**
     * Each call builds a new panel with "body" set to true and the CAMERA type; generateFragment
     * caches the result so only one is used.
     */
    private EffectFragment generateEffectFragment(){
        EffectFragment effectFragment = new EffectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("body",true);
        bundle.putSerializable("effect_type", EffectType.CAMERA);
        effectFragment.setArguments(bundle);
        return effectFragment;
    }



    public static final String TAG_EFFECT = "effect";
    public static final String TAG_STICKER = "sticker";
    public static final String TAG_ANIMOJI = "animoji";
    public static final String TAG_ARSCAN = "arscan";

    /**
     * Creates each panel lazily and caches it per tag, so repeated calls return the same instance.
     * An unknown tag returns null, and showFeature then adds nothing.
     */
    private Fragment generateFragment(String tag) {
        switch (tag) {
            case TAG_EFFECT: {
                if (mEffectFragment != null) {
                    return mEffectFragment;
                }
                EffectFragment fragment = generateEffectFragment();
                fragment.setCheckAvailableCallback(mCheckAvailableCallback).setCallback(new EffectFragment.EffectCallback() {
                    @Override
                    public void onDefaultClick() {
                        // The default action counts as the effect panel becoming active, which
                        // clears the sticker, animoji and AR scan selections.
                        onFragmentWorking(fragment);
                    }

                    @Override
                    public void updateComposeNodes(String[] tags) {
                        for (String tag : tags) {
                            Logger.d(TAG, "generateFragment updateComposeNodes " + tag);
                        }
                        // Each tag is prefixed with the composer directory, so tags {"a","b"}
                        // become {dir+"a", dir+"b"}. They are sent together as one type 5 item
                        // that replaces the whole node set.
                        String composerPath = ModelPathConfig.getComposePath();
                        String[] nodePaths = new String[tags.length];
                        Logger.d(TAG, "generateFragment EFFECT_SET_NODES ");
                        for (int i = 0; i < tags.length; i++) {
                            nodePaths[i] = composerPath + tags[i];
                            Logger.d(TAG, "generateFragment EFFECT_SET_NODES path:" + nodePaths[i]);
                        }

                        setEffect(new EffectParam(5, nodePaths));

                    }

                    @Override
                    public void updateComposeNodeIntensity(ComposerNode node) {
                        Logger.d(TAG, "generateFragment updateComposeNodeIntensity " + node.getNode());
                        // A single node is addressed by its full path plus key and value, so one
                        // slider change queues one type 3 item.
                        String tag = ModelPathConfig.getComposePath() + node.getNode();
                        Logger.d(TAG, "generateFragment EFFECT_SET_BEAUTY_PARAM " + tag + " " + node.getKey() + " " + node.getValue());
                        setEffect(new EffectParam(3, tag, node.getKey(), node.getValue()));
                    }

                    @Override
                    public void onFilterSelected(File path) {
                        Logger.w(TAG, "generateFragment onFilterSelected path " + path);
                        // A null file is sent as an empty path rather than null.
                        setEffect(new EffectParam(1, path != null ? path.getAbsolutePath() : ""));
                    }

                    @Override
                    public void onFilterValueChanged(float value) {
                        Logger.d(TAG, "generateFragment onFilterValueChanged EFFECT_SET_FILTER_IDENSITY " + value);
                        // Intensity items carry only the value and no path.
                        setEffect(new EffectParam(2, value));

                    }

                    @Override
                    public void setEffectOn(boolean on) {
                        Logger.d(TAG, "generateFragment setEffectOn " + on);
                        // Setting false makes processTexture return false without rendering.
                        // postValue is used so the LiveData update is delivered on the main thread
                        // whatever thread calls this.
                        mEffectOn = on;
                        isBeauty.postValue(on);
                    }
                });
                mEffectFragment = fragment;
                return fragment;
            }
            case TAG_STICKER: {
                if (mStickerFragment != null) {
                    return mStickerFragment;
                }

                // The path is saved and persisted before the PK check. When that check blocks the
                // change, the choice is remembered but setStickerSelected is never reached, so
                // nothing is sent to the renderer.
                StickerFragment fragment = new TabStickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(256);
                fragment.setCallback(item -> {
                    mSavedStickerPath = item == null ? "" : item.getAbsolutePath();
                    AppPrefs.INSTANCE.setLiveSticker(mSavedStickerPath);
                    BaseActivity activity = mBaseActivity;
                    if (activity instanceof PkPunishable && ((PkPunishable) activity).pkInPunish() && !((PkPunishable) activity).getPkPunishResult()) {
                        ToastUtils.Short(R.string.live_pk_punish_pic_disable);
                        return;
                    }
                    // Deselecting closes no other panel, but setStickerSelected still runs and
                    // queues a type 6 item with "".
                    if (item != null) {
                        onFragmentWorking(mStickerFragment);
                    }
                    setStickerSelected();
                });
                mStickerFragment = fragment;
                return fragment;
            }
            case TAG_ANIMOJI: {
                if (mAnimojiFragment != null) {
                    return mAnimojiFragment;
                }

                StickerFragment fragment = new StickerFragment().setType(512);
                fragment.setCallback(item -> {
                    // Selecting an animoji closes the effect, sticker and AR scan panels through
                    // onFragmentWorking without clearing their saved paths, which lets this branch
                    // restore them on deselect.
                    mSavedAnimojiPath = item == null ? null : item.getAbsolutePath();
                    if (item != null) {
                        onFragmentWorking(mAnimojiFragment);
                    }
                    if (item == null) {
                        // The path can come from prefs before the sticker panel was ever built;
                        // then no sticker panel was closed and none is restored.
                        if (!TextUtils.isEmpty(mSavedStickerPath) && mStickerFragment != null) {
                            mStickerFragment.recoverState(mSavedStickerPath);
                        }
                        if (!TextUtils.isEmpty(mSavedArscanPath)) {
                            mARScanFragment.recoverState(mSavedArscanPath);
                        }
                        // The effect panel restores from its own cached state, not from a path
                        // held here.
                        if (mEffectFragment != null) {
                            mEffectFragment.recoverState();
                        }
                    }
                });
                mAnimojiFragment = fragment;
                return fragment;
            }
            case TAG_ARSCAN: {
                if (mARScanFragment != null) {
                    return mARScanFragment;
                }

                StickerFragment fragment = new StickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(768);
                fragment.setCallback(item -> {
                    // Only the path is recorded here; the closing of other panels is handled in
                    // onFragmentWorking.
                    mSavedArscanPath = item == null ? null : item.getAbsolutePath();
                    if (item != null) {
                        onFragmentWorking(mARScanFragment);
                    }
                });
                mARScanFragment = fragment;
                return fragment;
            }
        }
        return null;
    }

    /**
     * Applies the exclusion rules for the panel that just became active. The effect panel clears
     * the sticker, animoji and AR scan selections and nulls their paths. The sticker panel closes
     * only AR scan, and AR scan closes only the sticker panel, both keeping the saved paths.
     * Animoji closes the three other panels but keeps their paths.
     */
    private void onFragmentWorking(Fragment workingFragment) {
        if (workingFragment == mEffectFragment) {
            if (mStickerFragment != null) {
                if (mSavedStickerPath != null) {
                    mStickerFragment.onClose();
                    mSavedStickerPath = null;
                    setStickerSelected();
                }
            } else {
                // The sticker panel may never have been built while a path loaded from prefs is
                // still active, so the path is cleared and the change is still sent to the
                // renderer.
                if (mSavedStickerPath != null) {
                    mSavedStickerPath = null;
                    setStickerSelected();
                }
            }
            if (mAnimojiFragment != null && mSavedAnimojiPath != null) {
                mAnimojiFragment.onClose();
                mSavedAnimojiPath = null;
            }
            if (mARScanFragment != null && mSavedArscanPath != null) {
                mARScanFragment.onClose();
                mSavedArscanPath = null;
            }
        } else if (workingFragment == mStickerFragment) {
            if (mARScanFragment != null) {
                mARScanFragment.onClose();
            }
        } else if (workingFragment == mAnimojiFragment) {
            if (mEffectFragment != null) {
                mEffectFragment.onClose();
            }
            if (mStickerFragment != null) {
                mStickerFragment.onClose();
            }
            if (mARScanFragment != null) {
                mARScanFragment.onClose();
            }
        } else if (workingFragment == mARScanFragment) {
            if (mStickerFragment != null) {
                mStickerFragment.onClose();
            }
        }
    }

    /**
     * Does nothing once the activity is detached or when the sticker button is missing, and in
     * that case no type 6 item is queued either. Because it calls LiveData.setValue, it must run
     * on the main thread.
     */
    private void setStickerSelected() {
        if (mParentActivity == null) {
            return;
        }
        View stickerView = findViewById(R.id.ll_start_sticker);
        if (stickerView != null) {
            boolean result = !TextUtils.isEmpty(mSavedStickerPath);
            stickerView.setSelected(result);
            isSticker.setValue(result);
            setEffect(new EffectParam(6, mSavedStickerPath));
        }
    }

    /**
     * Returns whether a panel was visible. The container is hidden and the navigation bar made
     * transparent even when no panel was showing.
     */
    public boolean closeFeature() {
        Fragment fragment = getShowingFeatureFragment();
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        mFeatureContainer.setVisibility(View.GONE);
        ScreenUtils.setTransparentNavigationBar(getActivity());
        return fragment != null;
    }

    /**
     * Nulling the manager makes isInited false and turns processTexture and the queue drain into
     * no-ops, so init can run again afterwards.
     */
    public void deInit() {
        Logger.d(TAG, "deInit");
        if (mRenderManager != null) {
            mRenderManager.release();
            mRenderManager = null;
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        deInit();
    }

    /**
     * Items are applied in the order setEffect queued them. The lock is held during each native
     * call, so setEffect callers wait until the whole drain finishes. Types without a case, and
     * every item when the manager is null, are removed from the queue and dropped.
     */
    public void fireEffects() {
        synchronized (mEffectLock) {
            if (mEffectNodes == null) {
                return;
            }
            Logger.v(TAG, "byteDance fireEffects " + mEffectNodes.size());
            EffectParam effectParam;
            while (!mEffectNodes.isEmpty() && (effectParam = mEffectNodes.poll()) != null) {
                // 1: filter, 2/7: intensity, 3/4: composer node value, 5: composer nodes, 6: sticker
                switch (effectParam.getEffectType()) {
                    case 6:
                        if (mRenderManager != null) {
                            String stickerPath = effectParam.getResourcePath();
                            Logger.e(TAG, "byteDance setFilter: result=%b, stickerPath=%s",
                                mRenderManager.setSticker(stickerPath), stickerPath);
                        }
                        break;
                    case 1:
                        if (mRenderManager != null) {
                            String filterPath = effectParam.getResourcePath();
                            if (mRenderManager.setFilter(filterPath)) {
                                Logger.e(TAG, "byteDance setFilter: success, filterPath=%s", filterPath);
                            } else {
                                Logger.e(TAG, "byteDance setFilter: failed, filterPath=%s", filterPath);
                            }
                        }
                        break;
                    case 2:
                    case 7: {
                        if (mRenderManager != null) {
                            float value = effectParam.getEffectValue();
                            Logger.e(TAG, "byteDance updateIntensity: result=%b, value=%f",
                                mRenderManager.updateIntensity(12, value), value);
                        }
                        break;
                    }
                    case 3:
                    case 4:
                        if (mRenderManager != null) {
                            String nodePath = effectParam.getResourcePath();
                            String key = effectParam.getKey();
                            float value = effectParam.getEffectValue();
                            Logger.e(TAG, "byteDance updateComposerNodes: result=%d, resPath=%s(exist=%b), key=%s, value=%f",
                                mRenderManager.updateComposerNodes(nodePath, key, value),
                                nodePath, FileUtils.isFileExist(nodePath), key, value);
                        }
                        break;
                    case 5:
                        if (mRenderManager != null) {
                            String[] nodePaths = effectParam.getComposerNodes();
                            Logger.e(TAG, "byteDance setComposerNodes: result=%d",
                                mRenderManager.setComposerNodes(nodePaths));
                            if (nodePaths != null) {
                                for (String path : nodePaths) {
                                    Logger.e(TAG, "byteDance setComposerNodes: exits=%b, node=%s",
                                        FileUtils.isFileExist(path), path);
                                }
                            }
                        }
                        break;
                }
            }
        }

    }

    /**
     * Only exact values are matched, so 90 gives CLOCKWISE_ROTATE_90, while -90, 360 or 45 fall
     * through to CLOCKWISE_ROTATE_0.
     */
    public BytedEffectConstants.Rotation getRotation(int rotation) {
        switch (rotation) {
            case 90:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_90;
            case 180:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
            case 270:
                return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
        }
        return BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
    }

    /**
     * If several panels are visible at once, the first non-hidden one in the order effect,
     * sticker, animoji, AR scan is returned.
     */
    public Fragment getShowingFeatureFragment() {
        if (mEffectFragment != null && !mEffectFragment.isHidden()) {
            return mEffectFragment;
        }
        if (mStickerFragment != null && !mStickerFragment.isHidden()) {
            return mStickerFragment;
        }
        if (mAnimojiFragment != null && !mAnimojiFragment.isHidden()) {
            return mAnimojiFragment;
        }
        if (mARScanFragment != null && !mARScanFragment.isHidden()) {
            return mARScanFragment;
        }
        return null;
    }

    /**
     * Calling this again after a successful init is ignored. Without the license file it returns
     * before creating a manager, and only the live room and stream activities show a dialog, using
     * tips from prefs or the built-in text.
     */
    public void init() {
        if (isInited()) {
            Logger.d(TAG, "init ignored when has already inited");
            return;
        }
        Logger.d(TAG, "init");
        FragmentActivity activity = getActivity();
        String licensePath = ModelPathConfig.getLicensePath(activity);
        if (!FileUtils.isFileExist(licensePath)) {
            if (activity instanceof LiveRoomActivity || activity instanceof StreamActivity) {
                String tips = AppPrefs.INSTANCE.getLaunchBeautyTips();
                if (TextUtils.isEmpty(tips)) {
                    tips = "请联系客服微信 support_demo_01 进行开通";
                }
                AppRuntime.showDialogFragment(activity, new CommonDialog.Builder(R.style.SimpleDialog)
                        .title("美颜高级功能暂时无法使用")
                        .message(tips)
                        .positiveAction(activity.getString(R.string.i_got_it)), "byte_dance_license_invalid");
            }
            return;
        }

        // Starting at -1 means an exception from the constructor or from init counts as a failure,
        // and the manager is then dropped.
        int result = -1;
        try {
            mRenderManager = new RenderManager();
            result = mRenderManager.init(activity, ModelPathConfig.getModelDir(), licensePath);
        } catch (Throwable t) {
            Logger.e(TAG, "byte dance render init error", t);
        }
        if (result != 0) {
            mRenderManager = null;
            Logger.e(TAG, "byteDance init failed");
            return;
        }
        if (mRenderManager != null) {
            // Failures of these three settings are only logged; init still counts as successful.
            if (!mRenderManager.set3Buffer(false)) {
                Logger.e(TAG, "byteDance 3Buffer false failed");
            }

            if (!mRenderManager.setPipeline(true)) {
                Logger.e(TAG, "byteDance setPipeline failed");
            }
            if (!mRenderManager.updateIntensity(12, 0)) {
                Logger.e(TAG, "byteDance updateIntensity failed");
            }
        }

        // runOnUiThread is needed because the LiveData setValue calls and view updates inside must
        // run on the main thread.
        activity.runOnUiThread(() -> {
            EffectFragment fragment = (EffectFragment) generateFragment(TAG_EFFECT);
            if (fragment != null) {
                // The cached panel state is restored if one exists; otherwise the panel's default
                // choice is applied.
                if (fragment.hasCachedState()) {
                    fragment.recoverState();
                } else {
                    fragment.onDefaultClick();
                }
            }
            boolean enabled = fragment != null && fragment.hasEffect();
            isBeauty.setValue(enabled);
            View beautyView = findViewById(R.id.ll_start_beauty);
            if (beautyView != null) {
                beautyView.setSelected(enabled);
            }
            // The last persisted sticker is read back and re-queued through setStickerSelected, so
            // it is applied on the next drain.
            mSavedStickerPath = AppPrefs.INSTANCE.getLiveSticker();
            setStickerSelected();
        });


    }

    public boolean isInited() {
        // Requires both a manager object and the SDK's own initialized flag.
        return mRenderManager != null && mRenderManager.isInited();
    }

    /**
     * True only when the container is visible and one of the panels is not hidden.
     */
    public boolean isShowing() {
        return mFeatureContainer != null && mFeatureContainer.getVisibility() == View.VISIBLE && getShowingFeatureFragment() != null;
    }

    public void notifyInitError() {
        if (mOnInitErrorCallback != null) {
            // Runs the listener through the base presenter's delayed post instead of calling it
            // directly.
            postDelayed(mOnInitErrorCallback);
        }
    }

    /**
     * The panel container is raised by the navigation bar height so it is not covered by the bar.
     */
    public void onNavigationBarStatusChanged(int height) {
        if (mFeatureContainer != null) {
            ((ViewGroup.MarginLayoutParams) mFeatureContainer.getLayoutParams()).bottomMargin = height;
        }
    }

    /**
     * Returns false when there is no manager or effects are switched off; otherwise it returns the
     * manager's own result.
     */
    public boolean processTexture(int texture, int width, int height, int pixelFormat, int rotation, long timestamp) {
        if (mRenderManager != null && mEffectOn) {
            return mRenderManager.processTexture(texture, width, height, pixelFormat, getRotation(rotation), timestamp);
        }
        return false;
    }

    /**
     * Queues the saved sticker path again, and does nothing before init succeeds.
     */
    public void recoverSticker() {
        if (mRenderManager != null) {
            setEffect(new EffectParam(6, mSavedStickerPath));
        }
    }

    /**
     * Queues an empty sticker path but keeps mSavedStickerPath, so recoverSticker can apply the
     * same sticker again later.
     */
    public void resetSticker() {
        if (mRenderManager != null) {
            setEffect(new EffectParam(6, ""));
        }
    }

    public void setEffect(EffectParam effectParam) {
        // Under the same lock as fireEffects, which drains the queue on the render thread.
        synchronized (mEffectLock) {
            if (mEffectNodes == null) {
                mEffectNodes = new LinkedList<>();
            }
            mEffectNodes.add(effectParam);
        }
    }

    public void setOnInitErrorListener(Runnable r) {
        mOnInitErrorCallback = r;
    }

    /**
     * Hides whichever panel is showing, then shows the tagged panel, taking it from the fragment
     * manager if it was already added and otherwise creating and adding it.
     */
    public void showFeature(String tag) {
        if (mFeatureContainer == null) {
            mFeatureContainer = findViewById(R.id.board_container);
        }
        mFeatureContainer.setVisibility(View.VISIBLE);
        ScreenUtils.setNonTransparentNavigationBar(getActivity());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = fragmentManager.beginTransaction();
        Fragment current = getShowingFeatureFragment();
        if (current != null) {
            trans.hide(current);
        }
        Fragment target = fragmentManager.findFragmentByTag(tag);
        if (target == null) {
            Fragment fragment = generateFragment(tag);
            if (fragment != null) {
                trans.add(R.id.board_container, fragment, tag).show(fragment);
            }
        } else {
            trans.show(target);
        }
        // A synchronous commit, so the panel is attached before the delayed selection below runs.
        trans.commitNowAllowingStateLoss();
        if (TextUtils.equals(tag, TAG_STICKER) && !TextUtils.isEmpty(mSavedStickerPath)) {
            // With a saved sticker, its item is selected in the sticker panel after a 1000 ms
            // delay, and only if that panel still exists then.
            postDelayed(() -> {
                if (mStickerFragment != null) {
                    mStickerFragment.setSelectItem(mSavedStickerPath);
                }
            }, 1000);
        }
    }
}
