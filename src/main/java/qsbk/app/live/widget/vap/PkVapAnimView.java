/*
 * Plays PK effect messages one at a time in a VAP animation view. startPlay appends each message
 * to a FIFO queue and, while the view is free, posts a start task 100 ms later. That task takes
 * the head message, marks the view busy and plays the animation named by its animRes. Completion
 * and failure both mark the view free and post the next start. While a message plays, the fetch
 * resource and the click handler read that message and its gift user.
 */
package qsbk.app.live.widget.vap;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.AspectRatioMeasure;

import anim.VapAnimListener;

import java.util.LinkedList;

import qsbk.app.core.model.User;
import qsbk.app.live.model.LivePkEffectMessage;
import qsbk.app.live.ui.LiveBaseActivity;

import app.common.Logger;

public class PkVapAnimView extends SimpleVapAnimView {

    /**
     * Messages waiting to play: startPlay appends them at the tail and the start task takes them
     * from the head.
     */
    private final LinkedList<LivePkEffectMessage> mWaitingItems = new LinkedList<>();
    /**
     * 当前正在播放的消息，供 VapFetchResource 取图片与文案
     */
    private LivePkEffectMessage mMessage;
    /**
     * 是否可以播放下一条动画
     */
    private volatile boolean isAvailable = true;

    public PkVapAnimView(Context context) {
        this(context, null);
    }

    public PkVapAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkVapAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        setFetchResource(new VapFetchResource() {
            @Override
            public FetchItem getFetchItem() {
                // The player calls this for each placeholder; the current message fills the user
                // fields and its gift user fills the anchor fields.
                return FetchItem.convert(mMessage, getAnchor());
            }
        });
        // The hosting context must be a LiveBaseActivity, since it is cast on every click.
        setOnResourceClickListener(resource -> ((LiveBaseActivity) getContext()).onUserNameClicked(getAnchor()));
        setVapAnimCompleteListener(new VapAnimListener() {
            @Override
            public void onVideoComplete() {
                super.onVideoComplete();
                scheduleNextAnim();
            }

            @Override
            public void onFailed(int errorType, String errorMsg) {
                // A message that fails to play frees the view for the next one as well.
                scheduleNextAnim();
            }
        });
    }

    private User getAnchor() {
        return mMessage != null ? mMessage.getGiftUser() : null;
    }

    /**
     * Both conditions are re-checked because several start tasks can be pending. If three
     * startPlay calls arrive quickly, they post three tasks; the first takes a message and marks
     * the view busy, and the other two do nothing until completion posts again.
     */
    private final Runnable mStartAnimRunnable = () -> {
        if (!mWaitingItems.isEmpty() && isAvailable) {
            mMessage = mWaitingItems.poll();
            if (mMessage != null) {
                isAvailable = false;
                startPlayInnerAnim(mMessage.animRes);
            }
        }
    };

    /**
     * 是否可以开始播放新的动画
     */
    public boolean isAvailable() {
        return isAvailable;
    }

    private void postStartAnim() {
        if (!mWaitingItems.isEmpty() && isAvailable) {
            postDelayed(mStartAnimRunnable, 100);
        }
    }

    private void scheduleNextAnim() {
        isAvailable = true;
        postStartAnim();
    }

    private final AspectRatioMeasure.Spec mMeasureSpec = new AspectRatioMeasure.Spec();

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 1.2 is width over height, so an exact width of 360 px with no padding gives a
        // height of 300 px when the height is left to be derived.
        mMeasureSpec.width = widthMeasureSpec;
        mMeasureSpec.height = heightMeasureSpec;
        // 按宽高比 1.2 计算尺寸
        AspectRatioMeasure.updateMeasureSpec(
                mMeasureSpec,
                1.2f, // h=w/1.2f w=1.2f*h
                getLayoutParams(),
                getPaddingLeft() + getPaddingRight(),
                getPaddingTop() + getPaddingBottom());
        super.onMeasure(mMeasureSpec.width, mMeasureSpec.height);
    }

    /**
     * 释放资源，清空队列
     */
    public void releaseResource() {
        // This resets neither isAvailable nor mMessage, so an animation already playing still
        // finishes and then finds the queue empty.
        removeCallbacks(mStartAnimRunnable);
        mWaitingItems.clear();
    }

    /**
     * 加入播放队列，依次播放
     */
    public void startPlay(LivePkEffectMessage message) {
        Logger.d(TAG, "addAnimToQueue " + message.animRes);
        mWaitingItems.add(message);
        postStartAnim();
    }
}
