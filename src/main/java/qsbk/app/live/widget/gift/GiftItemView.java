/*
 * One gift cell in the panel, built in code as a name line over an experience line. setItemData
 * redraws the cell from a GiftData and keeps it for getItemData. The unlock pulse is started and
 * stopped by the caller, and the animation field doubles as the "is animating" flag.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.core.model.GiftData;

/**
 * 礼物面板中的一个礼物：名称与经验；选中时高亮，新解锁时播放解锁动画。
 */
public class GiftItemView extends LinearLayout {

    private final TextView mNameTv;
    private final TextView mExprTv;
    private GiftData mItemData;
    private Animation mUnLockAnim;

    public GiftItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mNameTv = new TextView(context);
        mExprTv = new TextView(context);
        addView(mNameTv);
        addView(mExprTv);
    }

    public void setItemData(GiftData giftData) {
        mItemData = giftData;
        mNameTv.setText(giftData.giftName);
        mExprTv.setText(String.valueOf(giftData.getExpr()));
        // Selection comes from the data, so a rebound cell shows the gift's state, not the cell's
        // previous one.
        setSelected(giftData.selected);
        // Locked gifts are drawn at half opacity.
        setAlpha(giftData.locked ? 0.5f : 1f);
    }

    public GiftData getItemData() {
        return mItemData;
    }

    public void startUnLockAnim() {
        // Calling this again while the pulse runs doesn't restart it.
        if (mUnLockAnim == null) {
            // Scales from 1 to 1.2 around the cell's centre.
            mUnLockAnim = new ScaleAnimation(1f, 1.2f, 1f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            mUnLockAnim.setDuration(400);
            mUnLockAnim.setRepeatMode(Animation.REVERSE);
            // Reverse plus infinite repeat gives a 400 ms grow and a 400 ms shrink, over and over,
            // until stopUnLockAnim.
            mUnLockAnim.setRepeatCount(Animation.INFINITE);
            startAnimation(mUnLockAnim);
        }
    }

    public void stopUnLockAnim() {
        if (mUnLockAnim != null) {
            clearAnimation();
            // Clearing the field makes isUnLockAnimating false, and the next start builds a fresh
            // animation.
            mUnLockAnim = null;
        }
    }

    public boolean isUnLockAnimating() {
        return mUnLockAnim != null;
    }
}
