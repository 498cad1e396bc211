/*
 * Plays full-screen gift effects one at a time and queues any that arrive while one is playing.
 * addGift(long) drops ids that are zero, unknown, or have neither a downloaded alpha video nor a
 * cached frame animation. addGift(GiftItem) plays the item at once when isAvailable is set;
 * otherwise it appends the item to mWaitingItems. loadAnim prefers the alpha video over frames.
 * The end of each effect reaches postNextAnim, which frees the slot and feeds the first queued
 * item back through addGift. A tinted background view fades in during frame animations.
 */
package qsbk.app.live.widget.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import anim.VapAnimListener;

import liveutil.LiveMessageListener;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;
import qsbk.app.live.widget.barrage.GiftVapAnimView;
import qsbk.app.live.widget.vap.SimpleVapAnimView;

import app.common.ConfigManager;
import app.common.GiftResCache;
import app.common.Logger;

public class IMGiftLargeAnimLayout extends RelativeLayout {

    private static final String TAG = "im-gift";

    private FrameAnimationView mFrameAnimationView;
    private ImageView mBgIv;
    private boolean mHideUserInfo = true;
    /**
     * True only while no effect holds the slot. addGift clears it before loading, and postNextAnim
     * and onDetachedFromWindow restore it.
     */
    private boolean isAvailable = true;
    private final List<GiftItem> mWaitingItems = new ArrayList<>();
    /**
     * Kept as a field so the same Runnable instance is handed to every removeAnimView call.
     */
    private final Runnable mPostNextAnimRunnable = this::postNextAnim;
    private SimpleVapAnimView mAlphaVideoAnimView;

    public IMGiftLargeAnimLayout(Context context) {
        super(context);
        init();
    }

    public IMGiftLargeAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMGiftLargeAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackground();
    }

    public IMGiftLargeAnimLayout setLiveMessageListener(LiveMessageListener messageListener) {
        return this;
    }

    private void clearBackground() {
        mBgIv.setBackground(null);
    }

    public void loadFrameAnimation(final GiftData gift) {
        initFrameAnimationView();
        // Frames are read from the gift-resource cache path built from the "giftId_" prefix and
        // the gift id.
        mFrameAnimationView.setFramesInSdCard(getGiftResPath("giftId_", gift.giftId));
        mFrameAnimationView.setAnimationListener(new FrameAnimationView.AnimationListener() {
            @Override
            public void onStart() {
                Logger.d(TAG, "loadFrameAnimation onStart postNextAnim. " + gift);
                showInAlpha(mBgIv);
            }

            @Override
            public void onEnd() {
                Logger.d(TAG, "loadFrameAnimation onEnd postNextAnim. " + gift);
                // Finishing frames hands the slot to the next queued gift once the frame view is
                // removed.
                hideInAlpha(mBgIv);
            }
        });
        mFrameAnimationView.play();
    }

    private void hideInAlpha(final View view) {
        // When the next queued gift is also a frame animation, the fade is skipped. The layout is
        // hidden and the frame view is removed right away before the next gift starts. Otherwise
        // the background fades out over 500 ms before removal.
        if (mWaitingItems != null && !mWaitingItems.isEmpty()) {
            if (isSupportFrameAnim(mWaitingItems.get(0).giftId)) {
                setVisibility(View.INVISIBLE);
                removeAnimView(mFrameAnimationView, mPostNextAnimRunnable);
                return;
            }
        }
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, RelativeLayout.ALPHA, 1.0f, 0.0f);
        alpha.setDuration(500);
        alpha.start();
        // The listener is attached after start(), but onAnimationEnd still fires once the 500 ms
        // finish.
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeAnimView(mFrameAnimationView, mPostNextAnimRunnable);
                view.setVisibility(View.INVISIBLE);
            }
        });
    }

    private int getAddIndex() {
        // The background ImageView is added first in the constructor, so index 1 places effect
        // views directly above it. -1 appends the view when the layout is still empty.
        return getChildCount() > 0 ? 1 : -1;
    }

    private void initFrameAnimationView() {
        if (mFrameAnimationView == null) {
            mFrameAnimationView = new FrameAnimationView(getContext());
            mFrameAnimationView.disableChangedByWindowFocus();
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mFrameAnimationView.setLayoutParams(lp);
            mFrameAnimationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mFrameAnimationView, getAddIndex());
        }
    }

    private SimpleVapAnimView initAlphaVideoAnimView(GiftData gift) {
        // The video view is created and its listener registered only once, then reused. Completion
        // hides the view, which is why it is made visible again on every call.
        if (mAlphaVideoAnimView == null) {
            mAlphaVideoAnimView = new GiftVapAnimView(getContext());
            mAlphaVideoAnimView.setVapAnimCompleteListener(new VapAnimListener() {
                @Override
                public void onVideoComplete() {
                    if (mAlphaVideoAnimView != null) {
                        mAlphaVideoAnimView.stopPlay();
                        mAlphaVideoAnimView.setVisibility(GONE);
                    }
                    Logger.d(TAG, "loadAlphaVideo onVideoComplete postNextAnim. " + gift);
                    postNextAnim();
                }

                @Override
                public void onFailed(int errorType, String errorMsg) {
                    // A video that fails to play hands the slot on as a finished one does.
                    onVideoComplete();
                }
            });
            RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mAlphaVideoAnimView.setLayoutParams(lp);
            addView(mAlphaVideoAnimView, getAddIndex());
        }
        mAlphaVideoAnimView.setVisibility(VISIBLE);
        return mAlphaVideoAnimView;
    }

    private void loadAlphaVideo(final GiftData gift) {
        try {
            // An exception while starting playback still advances the queue through postNextAnim
            // in the catch block, so a bad resource does not leave the slot occupied.
            initAlphaVideoAnimView(gift).startPlaySdcardAnim(getGiftResPath("alphaVideoId_", gift.giftId));
            Logger.i(TAG, "loadAlphaVideo startPlaySdcardAnim, path=" + getGiftResPath("alphaVideoId_", gift.giftId) + "，gift=" + gift);
        } catch (Throwable e) {
            Logger.i(TAG, "loadAlphaVideo error." + e.getMessage());
            e.printStackTrace();

            postNextAnim();
        }
    }

    private void showInAlpha(final View view) {
        // 如果当前view已显示，则直接跳过。
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        // The alpha is reset to 0 before showing so the fade always starts from fully transparent.
        view.setAlpha(0.0f);
        view.setVisibility(View.VISIBLE);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, RelativeLayout.ALPHA, 0.0f, 1.0f);
        alpha.setDuration(500);
        alpha.start();
    }

    public boolean isHideUserInfo() {
        return mHideUserInfo;
    }

    public void setHideUserInfo(boolean hideUserInfo) {
        mHideUserInfo = hideUserInfo;
    }

    public void removeAnimView(View view) {
        removeAnimView(view, 0);
    }

    public void removeAnimView(View view, long delay) {
        removeAnimView(view, delay, null);
    }

    public void removeAnimView(final View view, Runnable postRunnable) {
        removeAnimView(view, 0, postRunnable);
    }

    public void removeAnimView(final View view, long delay, final Runnable postRunnable) {
        // Removal and the follow-up runnable both run on the UI thread after the delay. The frame
        // view reference is dropped so that initFrameAnimationView builds a fresh view for the
        // next gift.
        postDelayed(() -> {
            if (view != null) {
                removeView(view);
                if (view == mFrameAnimationView) {
                    mFrameAnimationView = null;
                }
            }
            if (postRunnable != null) {
                postRunnable.run();
            }
        }, delay);
    }

    private ConfigManager getConfigInstance() {
        return ConfigManager.instance();
    }

    private GiftData getGiftData(long giftId) {
        return getConfigInstance().getGiftDataById(giftId);
    }

    private String getGiftResPath(String typeName, long giftId) {
        return GiftResCache.instance().getGiftResPath(typeName, giftId);
    }

    private boolean isSupportAlphaVideo(long giftId) {
        return GiftResCache.instance().isGiftResDownloaded("alphaVideoId_", giftId);
    }

    private boolean isSupportFrameAnim(long giftId) {
        GiftData giftData = getGiftData(giftId);
        // The fallback to animation-effect data is used only when the gift has no config entry. A
        // configured gift without cached frames returns false without checking it.
        if (isCachedFrameAnim(giftData)) {
            return true;
        }
        if (giftData == null) {
            giftData = getConfigInstance().getGiftDataFromAnimEffect(giftId);
            return isCachedFrameAnim(giftData);
        }
        return false;
    }

    private boolean isCachedFrameAnim(GiftData giftData) {
        // A frame animation needs a non-empty ga array and downloaded resources under the
        // "giftId_" prefix for the gift's own id.
        if (giftData != null && giftData.ga != null && giftData.ga.length > 0) {
            return GiftResCache.instance().isGiftResDownloaded("giftId_", giftData.getId());
        }
        return false;
    }

    public void addGift(long giftId) {
        if (giftId == 0) {
            Logger.w(TAG, "addGift failed. giftId=0L");
            return;
        }
        GiftData giftData = getGiftData(giftId);
        if (giftData == null) {
            Logger.w(TAG, "addGift failed. giftData=null, giftId=" + giftId);
            return;
        }
        // An id with neither resource type is rejected here, before it can occupy the queue.
        if (!isSupportAlphaVideo(giftId) && !isSupportFrameAnim(giftId)) {
            // 不是透明视频&不是帧动画，过滤
            Logger.w(TAG, "addGift failed. not alpha video or frame anim. giftData=" + giftData);
            return;
        }

        addGift(new GiftItem(giftId));
    }

    public void addGift(GiftItem giftItem) {
        if (giftItem == null) {
            return;
        }
        // Duplicate ids are not merged, so each one is queued and played in turn.
        if (isAvailable) {
            isAvailable = false;
            Logger.i(TAG, "addGift. isAvailable=true, loadAnim gift=[" + getGiftData(giftItem.giftId) + "]");
            loadAnim(giftItem);
        } else {
            Logger.d(TAG, "addGift. isAvailable=false, add to mWaitingItems(size=" + mWaitingItems.size() + ") gift=[" + getGiftData(giftItem.giftId) + "]");
            mWaitingItems.add(giftItem);
        }
    }

    private void loadAnim(GiftItem giftItem) {
        long giftId = giftItem.giftId;
        GiftData gift = getGiftData(giftId);
        setVisibility(View.VISIBLE);
        // When both resource types are downloaded, the alpha video is the one played.
        if (isSupportAlphaVideo(giftId)) {
            loadAlphaVideo(gift);
        } else if (isSupportFrameAnim(giftId)) {
            loadFrameAnimation(gift);
        }
    }

    public void postNextAnim() {
        // The slot is freed before the dequeued item is passed to addGift, so that item plays
        // immediately. With a queue of [A, B], A starts now and B waits for A's completion.
        isAvailable = true;
        Logger.d(TAG, "postNextAnim mWaitingItems.size=" + (mWaitingItems != null ? mWaitingItems.size() : 0));
        if (mWaitingItems != null && mWaitingItems.size() > 0) {
            GiftItem giftNextItem;
            synchronized (this) {
                giftNextItem = mWaitingItems.remove(0);
            }
            if (giftNextItem != null) {
                Logger.d(TAG, "postNextAnim mWaitingItems.size=" + mWaitingItems.size());
                addGift(giftNextItem);
            }
        } else {
            Logger.w(TAG, "postNextAnim mWaitingItems is empty.");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending gifts are dropped and the slot is freed, so a reattached layout starts idle.
        mWaitingItems.clear();
        isAvailable = true;
    }

    private void setBackground() {
        // This view sits at index 0 and stays invisible until a frame animation fades it in. The
        // layout itself carries the same tint.
        mBgIv = new ImageView(getContext());
        mBgIv.setBackgroundColor(getContext().getResources().getColor(R.color.black_30_percent_transparent));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mBgIv.setVisibility(View.INVISIBLE);
        mBgIv.setImageAlpha(0);
        mBgIv.setLayoutParams(lp);
        addView(mBgIv);
        setBackgroundColor(getResources().getColor(R.color.black_30_percent_transparent));
    }

    /**
     * Holds only the id, so gift data is looked up again from the config each time the item is
     * loaded.
     */
    public static class GiftItem {
        public long giftId;

        public GiftItem(long giftId) {
            this.giftId = giftId;
        }
    }

}
