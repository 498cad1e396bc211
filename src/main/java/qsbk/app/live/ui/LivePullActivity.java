/*
 * The viewer's live page. initData reads the live from the intent and finishes at once when the
 * live or its author is missing; otherwise it starts the player on the camera view and asks the
 * socket presenter for a server. The stream listener switches the connecting view and records the
 * video size on connect. Closing by the close button, the back key or the anchor's close message
 * always stops the player before finishing.
 */
package qsbk.app.live.ui;

import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;

import app.common.AppPrefs;
import app.common.ConfigManager;
import app.common.ToastUtils;
import push.StreamEventListener;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.live.R;
import qsbk.app.stream.StreamPresenter;
import qsbk.app.stream.model.LiveMessage;
import qsbk.app.stream.player.LivePlayStreamPresenter;
import result.ResultKeyHelper;

/**
 * 观众看直播的页面；离开时 mShowOverlay 为 true 则以悬浮窗继续播放。
 * Opens from the extras "live" (the live) and "extra_json_data" (where the click came from),
 * joins the live's room and plays its stream.
 */
@Route(path = "/live/detail")
public class LivePullActivity extends LiveBaseActivity {

    public boolean mShowOverlay;
    /**
     * Read from the player on every connect; 0 until the first connect.
     */
    public int mVideoWidth;
    public int mVideoHeight;
    /**
     * The click origin and other data of the opener, as JSON text.
     */
    private String mExtraJsonData;

    @Override
    public int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    @Override
    public StreamPresenter generateStreamPresenter() {
        return new LivePlayStreamPresenter();
    }

    private LivePlayStreamPresenter getPlayer() {
        // The cast holds because generateStreamPresenter always builds a LivePlayStreamPresenter.
        return (LivePlayStreamPresenter) mStreamPresenter;
    }

    @Override
    public void initView() {
        super.initView();
        // The base class binds the like button but never shows it; this page makes it visible and
        // handles its clicks.
        if (btnLove != null) {
            btnLove.setVisibility(View.VISIBLE);
            btnLove.setOnClickListener(this);
        }
        View close = findViewById(R.id.btn_close_live);
        if (close != null) {
            close.setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
        super.initData();
        mLive = (CommonVideo) getIntent().getSerializableExtra("live");
        mExtraJsonData = getIntent().getStringExtra("extra_json_data");
        User anchor = getAnchor();
        // Without the live or its author there is nothing to play or join, so the page finishes
        // before it touches any view or the player.
        if (mLive == null || anchor == null) {
            finish();
            return;
        }
        // the gift box's locks and unlocks are per anchor
        ConfigManager.instance().updateConfigInfo(true, anchor);
        tvName.setText(anchor.name);
        ivAvatar.setImageURI(anchor.headUrl);
        // Buffering and errors both show the connecting view, and only a connect hides it.
        mStreamPresenter.init(mCameraView, new StreamEventListener() {
            @Override
            public void onEnterRoom() {
            }

            @Override
            public void onBuffering() {
                showConnecting();
            }

            @Override
            public void onConnect() {
                hideConnecting();
                mVideoWidth = getPlayer().getVideoWidth();
                mVideoHeight = getPlayer().getVideoHeight();
            }

            @Override
            public void onError() {
                showConnecting();
            }
        });
        // Playback starts right after the listener is set; the socket's server lookup comes after
        // that.
        getPlayer().play(mLive.getLiveUrl());
        mWebSocketPresenter.getWebSocketServerIp(true);
    }

    /**
     * Left open for another screen, the room goes on in the overlay as the overlay switch says;
     * closed, it does not.
     */
    @Override
    public void onPause() {
        super.onPause();
        // isFinishing tells leaving for another screen apart from closing. The close paths call
        // finish before the pause, so their pause gives false whatever the switch says.
        mShowOverlay = !isFinishing() && AppPrefs.INSTANCE.getLiveOverlaySwitch();
    }

    public String getExtraJsonData() {
        return mExtraJsonData;
    }

    public String getLiveRoomServerIp() {
        return mWebSocketPresenter.getServerUrl();
    }

    @Override
    public User getAnchor() {
        return mLive != null ? mLive.author : null;
    }

    @Override
    public int getResultKey() {
        return ResultKeyHelper.resultKey(this);
    }

    /**
     * A viewer's room has no end figures.
     */
    @Override
    public void refreshLiveData() {
    }

    @Override
    public void doClose(Boolean isLivingClosed) {
        // An open gift wall or button layer closes instead and the page stays. Otherwise the
        // player stops and the socket disconnects before finish.
        if (onInterceptBackPressed()) {
            return;
        }
        getPlayer().stop();
        doDisconnectLiveChatRoom();
        finish();
    }

    /**
     * Only the anchor invites to the mic.
     */
    @Override
    public void doMicConnect(User user) {
    }

    @Override
    public void doConfirm(boolean showBeauty) {
        // Confirming only leaves the page.
        finish();
    }

    /**
     * The anchor ended the live.
     */
    @Override
    public void doLiveClose() {
        // The base does nothing; this stops the player, tells the user the live has ended and
        // finishes the page.
        super.doLiveClose();
        getPlayer().stop();
        ToastUtils.Short(R.string.live_ended);
        finish();
    }

    private void doLove() {
        // A tap from a signed-out viewer does nothing.
        if (mUser == null) {
            return;
        }
        // The tap is counted here because sent messages never pass through onMessageReceived.
        mLiveLikeCount++;
        // Sent as a LiveMessage of type 3 carrying the user's origin id and name, and added to the
        // list at once.
        LiveMessage love = new LiveMessage(mUser.getOriginId(), 3);
        love.userName = mUser.name;
        sendLiveMessageAndRefreshUI(love);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_love) {
            doLove();
        } else if (v.getId() == R.id.btn_close_live) {
            // The close button passes false and the back key passes true; this page's doClose
            // treats both the same way.
            doClose(false);
        } else {
            super.onClick(v);
        }
    }
}
