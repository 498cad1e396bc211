/*
 * Shows a free-gift button that either counts down until a gift can be claimed or shows it as
 * ready, and walks the user through claiming it with a two-stage newbie guide. startNewTask is the
 * entry point: it fills in the icon and count, then either switches straight to the ready state or
 * starts a CountDownTimer whose ticks drive the progress ring and the seconds label. guideGetGift
 * decides which guide stage, if any, may show, and guideGetGiftImmediately builds that stage with
 * NewbieGuide. GuideManager flags are shared with the other guides, so a running quick-chat or
 * gift guide blocks this view's guide and stops it from becoming visible.
 */
package qsbk.app.live.widget.gift;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.facebook.drawee.view.SimpleDraweeView;

import app.guide.GuideHelper;
import app.guide.GuideManager;

import com.app.hubert.guide.NewbieGuide;

import qsbk.app.live.R;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.stream.widget.CircleProgressView;

import com.app.hubert.guide.model.RelativeGuide;

import app.common.Logger;
import app.common.ScreenUtils;

public class FreeGiftView extends FrameLayout {

    private static final String TAG = "FreeGiftView";
    public TextView mCountTextView;
    public CircleProgressView mCircleProgressView;
    public SimpleDraweeView mSimpleDraweeView;
    public TextView mTextView;
    /**
     * Countdown for the current task; a new task cancels it, and so does detaching the view.
     */
    private CountDownTimer mTimer;
    /**
     * Written only by setVisible, even when setVisibility ignores the request.
     */
    public boolean mShouldShow;

    private LiveButtonPresenter mLiveButtonPresenter;

    /**
     * Controller of the guide now on screen; the highlight click and the removal callback both
     * clear it.
     */
    private Controller mGuideGetGiftController;
    /**
     * Local counterpart to GuideManager's guiding-gift flag; while it is true, guideGetGift shows
     * nothing.
     */
    private boolean mGuidingGetGift;

    public FreeGiftView(Context context) {
        this(context, null);
    }

    public FreeGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FreeGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Needs API 21, where FrameLayout has the four-argument constructor; every constructor ends in
     * init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FreeGiftView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Returns true only when it has just shown the weak stage. Every refusal returns false, and so
     * does showing the strong stage, so callers use a false result to decide whether to try the
     * strong stage.
     */
    private boolean guideGetGift(Activity activity, boolean strong) {
        if (activity == null) {
            Logger.e(TAG, "guideGetGift: activity is null, and return");
            return false;
        }
        if (GuideManager.getDefault(activity).isGuidingQuickChat()) {
            Logger.d(TAG, "guideGetGift: guiding quick chat, and return");
            return false;
        }
        if (GuideManager.getDefault(activity).isGuidingGift()) {
            Logger.d(TAG, "guideGetGift: guiding gift, and return");
            return false;
        }
        if (mGuidingGetGift) {
            Logger.d(TAG, "guideGetGift: guiding, and return");
            return false;
        }

        // The first check passes true and the second false, matching the weak flag passed to
        // guideGetGiftImmediately. If the first is unmet, only a non-strong request shows a guide.
        // If it is met and the second is not, only a strong request does. If both are met, nothing
        // shows.
        if (GuideManager.isGiftGuided(activity, true)) {
            if (!GuideManager.isGiftGuided(activity, false)) {
                if (strong) {
                    guideGetGiftImmediately(activity, false);
                }
            } else {
                Logger.d(TAG, "guideGetGift: actions have be all done, and return");
            }
        } else {
            if (!strong) {
                guideGetGiftImmediately(activity, true);
                return true;
            }
        }
        return false;
    }

    private void guideGetGiftImmediately(final Activity activity, boolean weak) {
        if (mLiveButtonPresenter != null) {
            mLiveButtonPresenter.dismissMenu();
        }
        final Context context = getContext();

        // In dp, the weak stage gives height 197 + 23 = 220 and top offset -220 + 70 - 23 = -173.
        // The strong stage gives height 201 and offset -201 + 70 - 28 = -159.
        int width = ScreenUtils.dp2Px(163);
        int bottomHeight = ScreenUtils.dp2Px(weak ? 23 : 4);
        // 引导弹窗高度
        final int height = ScreenUtils.dp2Px(197) + bottomHeight;
        int topHeight = -height + ScreenUtils.dp2Px(70) - ScreenUtils.dp2Px(!weak ? 28 : 23);
        final int topWidth = ScreenUtils.dp2Px(64);
        RelativeGuide relativeGuide = new RelativeGuide(R.layout.guide_get_gift, Gravity.BOTTOM, topHeight) {
            @Override
            public void offsetMargin(MarginInfo marginParams, ViewGroup viewGroup, View view) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = height;
                view.setLayoutParams(lp);
                // Moves the guide layout left by half the 99 dp gap between width and topWidth;
                // the values are converted to pixels first, so the division is an integer one.
                marginParams.leftMargin -= ((width - topWidth) / 2);
            }
        };
        HighlightOptions options = new HighlightOptions.Builder().setRelativeGuide(relativeGuide)
                .setOnHighlightDrewListener((canvas, rectF) -> {
                    if (weak) {
                        GuideHelper.drawHighlight(canvas, rectF);
                    }
                }).setOnClickListener(view -> {
                    // Tapping the highlight records the stage, tears the guide down and clears
                    // both flags. It then calls performClick, so the button's own click listener
                    // runs as if the user had tapped the button.
                    GuideManager.setGetGiftGuided(getContext(), weak);
                    if (mGuideGetGiftController != null) {
                        mGuideGetGiftController.remove();
                        mGuideGetGiftController = null;
                    }
                    mGuidingGetGift = false;
                    GuideManager.getDefault(context).setGuidingGift(false);
                    performClick();
                    GuideHelper.statGiftGuideOfGet(context, weak, "click");
                }).build();
        int radius = ScreenUtils.dp2Px(10);
        // The weak stage has a white background and is not dismissed by tapping elsewhere; the
        // strong stage has a transparent background and is.
        GuidePage page = GuidePage.newInstance()
                .addHighLightWithOptions(this, HighLight.Shape.ROUND_RECTANGLE, radius, options)
                .setEverywhereCancelable(!weak)
                .setBackgroundColor(weak ? Color.WHITE : Color.TRANSPARENT);
        // 求anchor
        View anchor = mLiveButtonPresenter == null ? null : mLiveButtonPresenter.getActivity().getWindow().getDecorView();
        mGuideGetGiftController = NewbieGuide.with(activity)
                .setLabel("guide_get_gift")
                .alwaysShow(true)
                .anchor(anchor)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {
                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        // A tap outside the strong stage's highlight ends the guide without the
                        // click listener, so the stage is recorded and the flags cleared here too.
                        GuideManager.setGetGiftGuided(context, weak);
                        mGuideGetGiftController = null;
                        mGuidingGetGift = false;
                        GuideManager.getDefault(context).setGuidingGift(false);
                    }
                })
                .addGuidePage(page)
                .show();

        // These flags are set only after show(). They make a later guideGetGift call return early
        // until the guide is clicked or removed.
        mGuidingGetGift = true;
        GuideManager.getDefault(context).setGuidingGift(true);
        GuideHelper.statGiftGuideOfGet(context, weak, "show");
    }

    private void init() {
        // Inflates into this view itself, so the lookups below find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.live_free_gift_view, this, true);
        mCountTextView = findViewById(R.id.free_gift_view_tv_count);
        mCircleProgressView = findViewById(R.id.free_gift_view_cp);
        mSimpleDraweeView = findViewById(R.id.free_gift_view_sdv);
        mTextView = findViewById(R.id.free_gift_view_tv);
    }

    /**
     * Switches to the claimable state: hides and zeroes the ring, shows the ready text on its
     * background and re-enables the view.
     */
    private void setViewsIfObtainable() {
        mCircleProgressView.setVisibility(INVISIBLE);
        mCircleProgressView.setProgress(0);
        mTextView.setText(R.string.live_red_envelopes_single_fold);
        mTextView.setTextColor(0xff3f3639);
        mTextView.setBackgroundResource(R.drawable.bg_free_gift_text);
        setEnabled(true);
    }

    public boolean isShouldShow() {
        return mShouldShow;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticks and onFinish once the view is detached, so a countdown can no longer open a
        // guide for it.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public void setLiveButtonPresenter(LiveButtonPresenter liveButtonPresenter) {
        mLiveButtonPresenter = liveButtonPresenter;
    }

    @Override
    public void setVisibility(int visibility) {
        // Only requests for VISIBLE are dropped during the quick-chat guide; GONE and INVISIBLE
        // always apply.
        if (visibility == VISIBLE && GuideManager.getDefault(getContext()).isGuidingQuickChat()) {
            Logger.d(TAG, "setVisibility: guiding quick chat, and return");
            return;
        }
        super.setVisibility(visibility);
    }

    public void setVisible(boolean visible, boolean shouldShow) {
        setVisibility(visible ? VISIBLE : GONE);
        mShouldShow = shouldShow;
    }

    @SuppressLint("SetTextI18n")
    public void startNewTask(final Activity activity, String iconUrl, final long duration, long count) {
        // While the quick-chat guide runs, the task is cached in GuideManager and no view changes.
        if (GuideManager.getDefault(activity).isGuidingQuickChat()) {
            Logger.d(TAG, "startNewTask: guiding quick chat, and return");
            GuideManager.cacheGiftHolder(iconUrl, duration, count);
            return;
        }

        mSimpleDraweeView.setImageURI(iconUrl);
        // A count of zero or less hides and clears the count label.
        if (count <= 0) {
            mCountTextView.setVisibility(INVISIBLE);
            mCountTextView.setText("");
        } else {
            mCountTextView.setVisibility(VISIBLE);
            mCountTextView.setText(count + "");
        }
        if (duration == 0) {
            // 可领取，立即处理，不等待
            // A countdown still running from an earlier task would overwrite the ready views.
            if (mTimer != null) {
                mTimer.cancel();
            }
            setViewsIfObtainable();
            // Tries the weak stage first and falls back to the strong stage, so at most one of
            // them shows.
            if (!guideGetGift(activity, false)) {
                guideGetGift(activity, true);
            }
            return;
        }

        mCircleProgressView.setVisibility(VISIBLE);
        mCircleProgressView.setProgress(0);
        // Progress is counted in whole seconds, so the ring's maximum is the duration itself.
        mCircleProgressView.setMaxProgress((int) duration);
        mTextView.setText("");
        mTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mTextView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        // Stays disabled until setViewsIfObtainable re-enables it when the countdown ends.
        setEnabled(false);

        if (mTimer != null) {
            // 如果正在转动，取消
            mTimer.cancel();
        }

        // The weak stage may show while the countdown runs; whether it did decides if onFinish
        // tries the strong stage.
        final boolean weakGuideShown = guideGetGift(activity, false);

        // The duration is in seconds and is converted to milliseconds; the timer ticks every 500
        // ms.
        mTimer = new CountDownTimer(duration * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with a duration of 10 and 7400 ms left, the label reads 7s and the
                // progress is 10 - 7 = 3.
                mTextView.setText(millisUntilFinished / 1000 + "s");
                int newProgress = (int) (duration - millisUntilFinished / 1000);
                mCircleProgressView.setProgress(newProgress);
            }

            @Override
            public void onFinish() {
                setViewsIfObtainable();
                // Once the weak stage has shown for this task, the strong stage is not tried when
                // the countdown ends.
                if (!weakGuideShown) {
                    guideGetGift(activity, true);
                }
            }
        };
        mTimer.start();
    }
}
