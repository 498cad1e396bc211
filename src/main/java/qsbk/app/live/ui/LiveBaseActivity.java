/*
 * Runs the shared life of a live room page. onCreate registers for network changes and call-state
 * events; initView binds the views and builds the presenters in a fixed order; onDestroy undoes
 * both and detaches every presenter. Socket text comes in through onMessageReceived, updates the
 * like, gift and online counts, then goes through the presenters in build order. The first
 * presenter to consume a message ends the walk, and whatever is left shows in the list. A socket
 * loss schedules a reconnect on the main-thread handler, and onDestroy clears that handler.
 */
package qsbk.app.live.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.Logger;
import app.common.NetworkMonitor;
import app.common.ScreenUtils;
import app.live.LivingRoomManager;
import live.LiveRoomActivity;
import live.message.mock.LiveMessageMocker;
import message.MessageFactory;
import push.LivePushContract;
import live.PkPunishable;
import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveMessageAdapter;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.live.model.LiveOnlineUserMessage;
import qsbk.app.live.presenter.GiftSendPresenter;
import qsbk.app.live.presenter.LiveButtonPresenter;
import qsbk.app.live.presenter.LiveFamilyPresenter;
import qsbk.app.live.presenter.LiveFreeGiftPresenter;
import qsbk.app.live.presenter.LiveMicPresenter;
import qsbk.app.live.presenter.LivePkPresenter;
import qsbk.app.live.presenter.LivePresenter;
import qsbk.app.live.presenter.LiveTouchPresenter;
import qsbk.app.live.presenter.LiveWidgetPresenter;
import qsbk.app.live.presenter.LiveWishGiftPresenter;
import qsbk.app.live.presenter.PayPresenter;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.websocket.LivePushWebSocketPresenter;
import qsbk.app.stream.bytedance.ByteDanceRenderPresenter;
import qsbk.app.stream.model.LiveGift;
import qsbk.app.stream.model.LiveGiftMessage;
import qsbk.app.stream.model.LiveGiftMessageContent;
import qsbk.app.stream.model.LiveMessage;
import qsbk.app.stream.model.LiveMessageBase;
import qsbk.app.stream.model.LiveRoom;
import router.ARouterManager;

/**
 * Base of the live room pages. It binds the room views and the presenters in initView, passes
 * each room message to the presenters and then to the page (filterMessage, true = consumed),
 * and keeps the room data and the live's figures. The room's socket is joined through
 * tryConnectWebSocket and joined again after a loss while the page is open.
 */
public abstract class LiveBaseActivity extends LiveRoomActivity implements View.OnClickListener, PkPunishable {
    private static final String TAG = "LiveBaseActivity";
    /**
     * Milliseconds between a socket loss and the next connect attempt.
     */
    private static final long RECONNECT_DELAY = 3000L;
    /**
     * Request code of the sign-in page that forwardIfNotLogin opens.
     */
    private static final int REQUEST_LOGIN = 1001;

    /**
     * Read once in onCreate, before super.onCreate runs. isAnchor compares against its origin id,
     * and outgoing gifts and likes carry that id.
     */
    public User mUser;
    public CommonVideo mLive;
    public LiveRoom mLiveRoom;
    public String mLiveStreamId;
    public boolean mLiving;
    /**
     * Whole seconds since the socket first connected, set only by showLiveEndLayout; stays 0 if
     * the socket never connected.
     */
    public long mLiveDuration;
    /**
     * Each online-user message replaces this value; it is not summed.
     */
    public long mOnlineUserCount;
    /**
     * Counts like messages from the socket and, on the viewer's page, the user's own taps.
     */
    public long mLiveLikeCount;
    /**
     * Counts gift messages received from the socket; gifts this page sends go through
     * sendLiveMessageAndRefreshUI and are not counted here.
     */
    public long mLiveGiftCount;

    public View mCameraView;
    public SimpleDraweeView ivAvatar;
    public TextView tvName;
    public TextView tvNickId;
    public TextView tvNickIdPrefix;
    public View llNickId;
    public View tvNobleCount;
    public TextView tvDebugInfo;
    public View btnCloseScroll;
    public View dynamicAdjustContain;
    public View btnMore;
    public View btnLove;
    public View mBottomBar;
    public ViewGroup mLargeGiftAnimLayout;
    /**
     * Loading indicator; show and hide do nothing when the layout lacks it.
     */
    private View mConnectingView;

    public LiveMessageAdapter mAdapter;
    public ByteDanceRenderPresenter mRenderPresenter;
    public LivePushWebSocketPresenter mWebSocketPresenter;
    public LivePkPresenter mPkPresenter;
    public LiveMicPresenter mMicPresenter;
    public LiveWishGiftPresenter mWishGiftPresenter;
    public LiveFamilyPresenter mFamilyPresenter;
    public LiveWidgetPresenter mLiveWidgetPresenter;
    public LiveTouchPresenter mLiveTouchPresenter;
    public LiveButtonPresenter mLiveButtonPresenter;
    public GiftSendPresenter mGiftSendPresenter;
    public PayPresenter mPayPresenter;
    /**
     * Created by the first showGiftWall call and reused after that; while it is null, back presses
     * skip it.
     */
    private LiveGiftBox mGiftBox;
    /**
     * Presenters in initView's build order. filterMessage offers messages in this order and
     * onDestroy detaches them in it; the render presenter is not in this list.
     */
    private final List<LivePresenter> mPresenters = new ArrayList<>();

    /**
     * Main-thread handler for reconnects and posted work. onDestroy removes every callback on it,
     * so no queued reconnect runs after the page is gone.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Image url templates of the room, by key; see LiveMessageMocker.
     */
    private final Map<String, String> mTemplates = new HashMap<>();
    /**
     * When the room's socket first connected, 0 before.
     */
    private long mLiveStartTime;
    /**
     * Last known network state; the receiver fires a callback only when a broadcast changes it.
     */
    private boolean mNetworkConnected;
    /**
     * Tells the anchor's page when a phone call takes the line and when it ends.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        // Set on off-hook, so onCallIdle fires only for an idle state that follows a call this
        // listener saw.
        private boolean mInCall;

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            // Only pages that implement LivePushContract react to calls; any other page ignores
            // every state.
            if (!(LiveBaseActivity.this instanceof LivePushContract)) {
                return;
            }
            LivePushContract contract = (LivePushContract) LiveBaseActivity.this;
            // Ringing changes nothing; only taking the line and returning to idle are reported.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                mInCall = true;
                contract.onCallOffHook();
            } else if (state == TelephonyManager.CALL_STATE_IDLE && mInCall) {
                mInCall = false;
                contract.onCallIdle();
            }
        }
    };
    /**
     * Compares the current availability with mNetworkConnected, so repeated broadcasts with no
     * change fire no callback. For example, two connected broadcasts in a row call
     * onNetworkConnected at most once.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = NetworkMonitor.getInstance().isNetworkAvailable();
            if (mNetworkConnected != connected) {
                if (connected) {
                    onNetworkConnected();
                } else {
                    onNetworkDisconnected();
                }
            }
            mNetworkConnected = connected;
        }
    };

    public abstract int getResultKey();

    /**
     * Room owner. isAnchor, getAnchorId and the follow route all read it, and each one handles a
     * null result.
     */
    public abstract User getAnchor();

    public abstract void refreshLiveData();

    /**
     * The back key passes true; the viewer page's close button passes false.
     */
    public abstract void doClose(Boolean isLivingClosed);

    public abstract void doMicConnect(User user);

    public abstract void doConfirm(boolean showBeauty);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LivingRoomManager.onCreate(this);
        mUser = AppRuntime.getInstance().getUserInfoProvider().getUser();
        super.onCreate(savedInstanceState);
        // The state is seeded before the receiver is registered, so the first broadcast fires a
        // callback only when the state really differs.
        mNetworkConnected = NetworkMonitor.getInstance().isNetworkAvailable();
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        listenCallState(PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Registers the call listener, or removes it when given LISTEN_NONE. A SecurityException from
     * denied phone-state access is logged, and the page continues without call events.
     */
    private void listenCallState(int events) {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        try {
            if (manager != null) {
                manager.listen(mPhoneStateListener, events);
            }
        } catch (SecurityException e) {
            Logger.w(TAG, "no phone state: " + e);
        }
    }

    @Override
    public void initView() {
        super.initView();
        mCameraView = findViewById(R.id.camera_view);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvName = findViewById(R.id.tv_name);
        tvNickId = findViewById(R.id.tv_nick_id);
        tvNickIdPrefix = findViewById(R.id.tv_nick_id_prefix);
        llNickId = findViewById(R.id.ll_nick_id);
        tvNobleCount = findViewById(R.id.tv_noble_count);
        tvDebugInfo = findViewById(R.id.tv_debug_info);
        btnCloseScroll = findViewById(R.id.btn_close_scroll);
        dynamicAdjustContain = findViewById(R.id.dynamic_adjust_contain);
        btnMore = findViewById(R.id.btn_more);
        btnLove = findViewById(R.id.btn_love);
        mBottomBar = findViewById(R.id.bottom_bar);
        mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim_layout);
        mConnectingView = findViewById(R.id.tv_connecting);

        // Views missing from a subclass's layout are skipped, so each page may carry any subset of
        // these buttons.
        int[] clickable = {R.id.iv_mute, R.id.iv_switch_camera, R.id.btn_admin, R.id.btn_more, R.id.ll_effect};
        for (int id : clickable) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }

        RecyclerView messageList = findViewById(R.id.message_list);
        // The adapter is built even when the layout has no message list, because onMessageReceived
        // and sendLiveMessageAndRefreshUI add to it without a check.
        mAdapter = new LiveMessageAdapter();
        if (messageList != null) {
            messageList.setLayoutManager(new LinearLayoutManager(this));
            messageList.setAdapter(mAdapter);
        }

        // The render presenter stays out of mPresenters, so it never sees room messages, and
        // onDestroy detaches it separately.
        mRenderPresenter = new ByteDanceRenderPresenter(this);
        // The order of these calls is the message filter order: the socket presenter sees each
        // message first and the free-gift presenter sees it last.
        mWebSocketPresenter = addPresenter(new LivePushWebSocketPresenter(this));
        mPkPresenter = addPresenter(new LivePkPresenter(this));
        mMicPresenter = addPresenter(new LiveMicPresenter(this));
        mWishGiftPresenter = addPresenter(new LiveWishGiftPresenter(this));
        mFamilyPresenter = addPresenter(new LiveFamilyPresenter(this));
        mLiveWidgetPresenter = addPresenter(new LiveWidgetPresenter(this));
        mLiveTouchPresenter = addPresenter(new LiveTouchPresenter(this));
        mLiveButtonPresenter = addPresenter(new LiveButtonPresenter(this));
        mGiftSendPresenter = addPresenter(new GiftSendPresenter(this));
        mPayPresenter = addPresenter(new PayPresenter(this));
        // Needs mLiveButtonPresenter to be built already; it is held only in the list.
        addPresenter(new LiveFreeGiftPresenter(this, mLiveButtonPresenter));
    }

    /**
     * Appends to mPresenters and returns the same object with its own type, so each field keeps
     * its concrete class.
     */
    private <T extends LivePresenter> T addPresenter(T presenter) {
        mPresenters.add(presenter);
        return presenter;
    }

    @Override
    public void onBackPressed() {
        // Back never reaches super, so the page closes only as the subclass's doClose decides.
        doClose(true);
    }

    @Override
    public void onDestroy() {
        // Undoes onCreate's registrations and clears pending reconnects before the presenters are
        // detached.
        unregisterReceiver(mNetworkReceiver);
        listenCallState(PhoneStateListener.LISTEN_NONE);
        mHandler.removeCallbacksAndMessages(null);
        for (LivePresenter presenter : mPresenters) {
            presenter.detachActivity();
        }
        if (mRenderPresenter != null) {
            mRenderPresenter.detachActivity();
        }
        LivingRoomManager.onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    public boolean isAnchor() {
        User anchor = getAnchor();
        // Compares origin ids; false when either user is missing, as for a viewer who is signed
        // out.
        return anchor != null && mUser != null && anchor.getOriginId() == mUser.getOriginId();
    }

    public long getAnchorId() {
        User anchor = getAnchor();
        // 0 means there is no anchor.
        return anchor != null ? anchor.getOriginId() : 0;
    }

    public long getRoomId() {
        // 0 until onLiveRoomDataLoaded sets the room.
        return mLiveRoom != null ? mLiveRoom.roomId : 0;
    }

    @Override
    public boolean pkInPunish() {
        // These PK and mic queries return false before initView has built the presenters.
        return mPkPresenter != null && mPkPresenter.pkInPunish();
    }

    @Override
    public boolean getPkPunishResult() {
        return mPkPresenter != null && mPkPresenter.getPkPunishResult();
    }

    public boolean isInPkMode() {
        return mPkPresenter != null && mPkPresenter.isInPk();
    }

    public boolean isMicConnecting() {
        return mMicPresenter != null && mMicPresenter.isMicConnecting();
    }

    /**
     * @return true when the user is not signed in and was sent to sign in
     */
    public boolean forwardIfNotLogin() {
        if (AppRuntime.getInstance().getUserInfoProvider().isLogin()) {
            return false;
        }
        // The sign-in page's result comes back under REQUEST_LOGIN; the caller should stop its
        // action when this returns true.
        AppRuntime.getInstance().getUserInfoProvider().toLogin(this, REQUEST_LOGIN);
        return true;
    }

    /**
     * Shares the live through the share sheet.
     */
    public void doShare() {
        AppRuntime.getInstance().getUserInfoProvider().toShare(this, mLive, 0);
    }

    public boolean isShowLiveInfoRequired() {
        return AppPrefs.INSTANCE.getShowLiveInfo();
    }

    /**
     * Passes a room message to the presenters, then to the page.
     *
     * @return true when the message is consumed and not shown in the list
     */
    public boolean filterMessage(LiveMessage message) {
        // Stops at the first presenter that consumes the message, so later presenters never see
        // it. For example, a PK effect taken by the PK presenter never reaches the presenters
        // built after it.
        for (LivePresenter presenter : mPresenters) {
            if (presenter.filterMessage(message)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when a layer of the page closed instead of the page
     */
    public boolean onInterceptBackPressed() {
        // The gift wall closes first. The button presenter gets to intercept only when the wall is
        // not showing.
        if (mGiftBox != null && mGiftBox.getVisibility() == View.VISIBLE) {
            mGiftBox.hide();
            return true;
        }
        return mLiveButtonPresenter != null && mLiveButtonPresenter.onInterceptBackPressed();
    }

    /**
     * Opens the room's gift wall over the page.
     */
    public void showGiftWall() {
        // Built on first use and added once over the content; later calls only show it again. Its
        // sends go to the gift send presenter.
        if (mGiftBox == null) {
            mGiftBox = new LiveGiftBox(this);
            mGiftBox.setOnGiftSendListener(mGiftSendPresenter::sendGift);
            addContentView(mGiftBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mGiftBox.show();
    }

    public void sendGift(GiftData gift) {
        sendGift(gift, 1);
    }

    /**
     * Sends count of the gift to the room (p 6): the room and this page's list show it.
     */
    public void sendGift(GiftData gift, int count) {
        // Only the sender, type, gift id and count are filled in; with no signed-in user, userId
        // is 0 and userName is null.
        LiveGiftMessage message = new LiveGiftMessage();
        message.userId = mUser != null ? mUser.getOriginId() : 0;
        message.userName = mUser != null ? mUser.name : null;
        message.messageType = 6;
        message.content = new LiveGiftMessageContent();
        message.content.gift = new LiveGift();
        message.content.gift.id = gift.getId();
        message.content.count = count;
        // Goes out on the socket and straight into this page's list, without passing filterMessage
        // or the counters.
        sendLiveMessageAndRefreshUI(message);
    }

    public void onLiveRoomDataLoaded(JSONObject resultDict) {
        // The whole result maps to LiveRoom. Its templates object is then copied key by key into
        // mTemplates, which overwrites equal keys and keeps keys from an earlier load.
        mLiveRoom = AppRuntime.fromJson(resultDict.toString(), LiveRoom.class);
        JSONObject templates = resultDict.optJSONObject("templates");
        if (templates != null) {
            for (Iterator<String> it = templates.keys(); it.hasNext(); ) {
                String key = it.next();
                mTemplates.put(key, templates.optString(key));
            }
        }
        // Requires initView to have run, because mLiveButtonPresenter is used without a null
        // check.
        mLiveButtonPresenter.showCustomButtons();
    }

    public void tryConnectWebSocket() {
        // A finishing page never connects, so a reconnect still queued at close does not reopen
        // the socket.
        if (!isFinishing()) {
            mWebSocketPresenter.connect();
        }
    }

    public void onWebSocketConnected() {
        // Only the first connect sets the start time, so reconnects do not shorten the live's
        // measured length; elapsedRealtime keeps counting through wall-clock changes and sleep.
        if (mLiveStartTime == 0) {
            mLiveStartTime = SystemClock.elapsedRealtime();
        }
        showBtnActions();
    }

    /**
     * The socket closed or failed: joined again after a pause while the page is open.
     */
    public void onWebSocketLost() {
        if (!isFinishing()) {
            // The same runnable is passed each time, so doReconnectLive replaces a pending retry
            // instead of stacking another.
            doReconnectLive(mReconnectRunnable);
        }
    }

    /**
     * One shared instance, because removeCallbacks matches runnables by identity.
     */
    private final Runnable mReconnectRunnable = this::tryConnectWebSocket;

    /**
     * A text from the room's socket: counted in the live's figures, then given to filterMessage;
     * what is not consumed shows in the message list. The anchor's close message from anyone else
     * (the server) ends the live here.
     */
    public void onMessageReceived(String text) {
        LiveMessage message;
        try {
            // Parsing uses the room's templates. Malformed JSON is logged and dropped, and a null
            // result is dropped without a log.
            message = LiveMessageMocker.mock(text, mTemplates);
        } catch (JSONException e) {
            Logger.w(TAG, "bad room message: " + text);
            return;
        }
        if (message == null) {
            return;
        }
        // Counting runs before the filter, so a message that a presenter consumes is still
        // counted.
        if (message instanceof LiveLoveMessage) {
            mLiveLikeCount++;
        } else if (message instanceof LiveGiftMessage) {
            mLiveGiftCount++;
        } else if (message instanceof LiveOnlineUserMessage) {
            mOnlineUserCount = ((LiveOnlineUserMessage) message).getOnlineCount();
        }
        if (filterMessage(message)) {
            return;
        }
        // A close message reaches this check only when no presenter consumed it. One carrying the
        // user's own id is listed rather than ending the live, and with no signed-in user every
        // close message ends it.
        if (message.getMessageType() == MessageFactory.TYPE_CLOSE && (mUser == null || message.userId != mUser.getOriginId())) {
            doLiveClose();
            return;
        }
        mAdapter.add(message);
    }

    public void sendLiveMessageAndRefreshUI(LiveMessageBase message) {
        // Every message is sent, but only LiveMessage instances are added to the list.
        mWebSocketPresenter.sendMessage(message);
        if (message instanceof LiveMessage) {
            mAdapter.add((LiveMessage) message);
        }
    }

    public void doDisconnectLiveChatRoom() {
        mWebSocketPresenter.disconnect();
    }

    /**
     * Runs the reconnect after a short pause.
     */
    public void doReconnectLive(Runnable reconnect) {
        // Removing first leaves at most one pending copy, so a second call within the 3 seconds
        // restarts the wait. For example, losses at 0 s and 1 s give a single attempt at 4 s.
        removeDelayed(reconnect);
        postDelayed(reconnect, RECONNECT_DELAY);
    }

    /**
     * Does nothing here; the viewer page overrides it to stop the stream and leave.
     */
    public void doLiveClose() {
    }

    public void showConnecting() {
        if (mConnectingView != null) {
            mConnectingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideConnecting() {
        if (mConnectingView != null) {
            mConnectingView.setVisibility(View.GONE);
        }
    }

    public void showBtnActions() {
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.VISIBLE);
        }
    }

    public void showLiveStartLayout() {
        hideConnecting();
        showBtnActions();
    }

    public void showLiveEndLayout() {
        // Duration in whole seconds since the first connect: 125,400 ms gives 125. If the socket
        // never connected, the earlier value is kept.
        if (mLiveStartTime > 0) {
            mLiveDuration = (SystemClock.elapsedRealtime() - mLiveStartTime) / 1000;
        }
        hideConnecting();
        if (mBottomBar != null) {
            mBottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens nothing: the room has no admin list.
     */
    public void showAdminList() {
    }

    /**
     * Opens nothing: the room sends no red envelopes.
     */
    public void showSendRedEnvelopesDialog() {
    }

    /**
     * Opens nothing: the room has no user card.
     */
    public void onLiveUserClicked() {
    }

    /**
     * Opens nothing: the room has no user card.
     */
    public void onUserNameClicked(User user) {
    }

    /**
     * Network, navigation bar and keyboard hooks do nothing in the base class; subclasses override
     * the ones they need.
     */
    public void onNetworkConnected() {
    }

    public void onNetworkDisconnected() {
    }

    public void onNavigationBarStatusChanged() {
    }

    public void onSoftKeyboardChanged(int height, boolean show) {
    }

    /**
     * Keeps the navigation bar transparent unless a render panel is open.
     */
    public void setTransparentNavigationBarIfNeed() {
        // A null render presenter, as before initView, counts as no open panel.
        if (mRenderPresenter == null || !mRenderPresenter.isShowing()) {
            ScreenUtils.setTransparentNavigationBar(this);
        }
    }

    public int getNavigationHideHeight() {
        // This ScreenUtils comes from a different package than the one imported above.
        return app.ui.keyboard.ScreenUtils.getNavigationBarHeight(this);
    }

    public void postDelayed(Runnable r) {
        // Queued to run when the main loop reaches it, with no delay.
        mHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mHandler.postDelayed(r, delayMillis);
    }

    public void removeDelayed(Runnable r) {
        // Removes only pending copies of this exact runnable.
        mHandler.removeCallbacks(r);
    }

    /**
     * A route asks this room to show its next target (next = web / trans_web: the url's page; follow:
     * follow the anchor); from is where the link came from.
     */
    public void scheduleNextRenderTarget(String next, String url, String from) {
        // Any other next value, null included, does nothing.
        if ("web".equals(next)) {
            WebActivity.launch(this, url);
        } else if ("trans_web".equals(next)) {
            FullScreenWebActivity.launch(this, url);
        } else if ("follow".equals(next)) {
            User anchor = getAnchor();
            // Follows only an anchor not yet followed. The callback given sets anchor.isFollow to
            // true, so a later follow route skips the request.
            if (anchor != null && !anchor.isFollow()) {
                ARouterManager.getInstance().navigation(UserFollowService.class)
                        .followOrCancel(anchor, null, body -> anchor.isFollow = true, null, null);
            }
        }
    }
}
