/*
 * Sends gifts for the room activity and manages a continue button that repeats the last repeatable
 * gift. sendGift either opens a click-jump gift's page or sends the gift. A gift that is
 * continueAble, a magic box or a blind box then shows the button, which is built once and added to
 * the large gift animation layout. Every show or repeat restarts a 5 second hide timer, which
 * detachActivity cancels.
 */
package qsbk.app.live.presenter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;

/**
 * Gifts sent from the room's buttons and gift box: a click-jump gift opens its page, a gift that
 * can be sent again shows the continue button for a while.
 */
public class GiftSendPresenter extends LivePresenter {
    /**
     * How long, in ms, the continue button stays after the last send or tap.
     */
    private static final long CONTINUE_TIME = 5000L;

    private TextView mContinueBtn;
    /**
     * The gift that a tap on the continue button sends again; it is cleared when the button hides.
     */
    private GiftData mContinueGift;
    /**
     * A single Runnable instance, so removeDelayed can find the pending hide and restart it.
     */
    private final Runnable mHideContinueRunnable = this::hideSendContinueBtn;

    public GiftSendPresenter(FragmentActivity activity) {
        super(activity);
    }

    /**
     * A click-jump gift opens its page; another is sent, with the continue button where it can be
     * sent again.
     */
    public void sendGift(GiftData gift, int count) {
        if (gift.isClickJumpGift()) {
            //单击跳转, 跳转逻辑
            handleClickJumpGift(gift);
        } else {
            mActivity.sendGift(gift, count);
            if (gift.continueAble || gift.isMagicBox() || gift.isBlindBox()) {
                showSendContinueBtn(gift);
            }
        }
    }

    public void handleClickJumpGift(GiftData gift) {
        WebActivity.launch(getActivity(), gift.jumpUrl);
    }

    public void showSendContinueBtn(GiftData gift) {
        mContinueGift = gift;
        // The button is built and added to the layout only on the first show; later shows reuse
        // it.
        if (mContinueBtn == null) {
            mContinueBtn = new TextView(getActivity());
            mContinueBtn.setId(R.id.live_gift_continue_btn);
            mContinueBtn.setText(R.string.live_gift_continue);
            mContinueBtn.setOnClickListener(v -> {
                if (mActivity != null && mContinueGift != null) {
                    // Repeats call the one-argument sendGift, so the count given to the first send
                    // is not passed on.
                    mActivity.sendGift(mContinueGift);
                    showSendContinueBtn(mContinueGift);
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mActivity.mLargeGiftAnimLayout.addView(mContinueBtn, lp);
        }
        mContinueBtn.setVisibility(View.VISIBLE);
        // Removing first keeps a single pending hide, so each show counts 5000 ms from now rather
        // than from the first show.
        removeDelayed(mHideContinueRunnable);
        postDelayed(mHideContinueRunnable, CONTINUE_TIME);
    }

    private void hideSendContinueBtn() {
        if (mContinueBtn != null) {
            mContinueBtn.setVisibility(View.GONE);
        }
        mContinueGift = null;
    }

    @Override
    public void detachActivity() {
        // Cancels the pending hide before detaching, so it does not run after the activity is
        // gone.
        removeDelayed(mHideContinueRunnable);
        super.detachActivity();
    }
}
