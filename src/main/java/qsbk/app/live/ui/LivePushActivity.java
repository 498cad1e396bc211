/*
 * Runs the anchor side of a live broadcast, from a start form (title, cover, location, share
 * platform, quality) to the live view and then an end dialog. doStartPush checks camera
 * permission, may upload a cropped cover, and calls toStartLive. toStartLive requests a push URL
 * and stream id from the server if it has none, then starts the stream when a room id is known or
 * asks for the websocket server address first. The stream presenter's onEnterRoom callback sets
 * mSocketConnecting, and the websocket connects only while inOpenLiving is also set. doCloseLive
 * clears mLiving, inOpenLiving and mSocketConnecting before stopping, so toStartLive,
 * tryConnectWebSocket and doRetryPush do nothing once closing has begun.
 */
package qsbk.app.live.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import location.LocationHelper;
import location.LocationInfo;
import location.LocationManager;

import entity.RedEnvelopesConfig;
import entity.ShareItem;

import tracker.LivingActivityChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.NetRequest;
import net.UrlUtils;

import app.stats.StatFacade;
import app.stats.StatServiceHelper;

import org.json.JSONObject;

import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.UserPicSelectDialog;
import qsbk.app.core.widget.dialog.ActionDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.ShareAdapter;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.PushBottomAction;
import qsbk.app.live.ui.bottomaction.BottomActionsView;
import qsbk.app.live.websocket.LivePushWebSocketPresenter;
import qsbk.app.live.widget.live.LivePushEndDialog;
import qsbk.app.stream.StreamActivity;
import qsbk.app.stream.StreamPresenter;
import qsbk.app.stream.bytedance.ByteDanceRenderPresenter;
import qsbk.app.stream.model.LiveGiftMessage;
import qsbk.app.stream.model.LiveMessage;
import qsbk.app.stream.model.LiveMessageBase;
import qsbk.app.stream.model.LiveSystemMessage;
import qsbk.app.stream.trtc.FakeTrtcLivePushStreamPresenter;
import qsbk.app.stream.trtc.TrtcLivePushStreamPresenter;
import qsbk.app.stream.trtc.TrtcStreamPresenter;

import app.common.AppPrefs;
import app.common.ToastUtils;
import app.common.AppRuntime;
import app.common.AppInfo;
import app.common.Logger;
import app.common.ScreenUtils;
import app.common.SettingsJumper;
import app.common.PermissionUtils;
import app.common.ConfigManager;
import common.PicGetHelper;
import common.MaxLengthFilter;

import app.remix.StickerManager;

import push.CameraStreamPresenter;
import push.PushStreamPresenter;
import push.LivePushContract;
import push.StreamEventListener;

import effect.PunishProvider;

import tracker.ClickAgent;

import mic.MicMessageHelper;

import message.MessageFactory;

import pk.PkDialog;

import result.ResultKeyHelper;

import statistics.LiveStatistics;

/**
 * 创建直播页面
 */
@Route(path = "/live/new", extras = 1)
public class LivePushActivity extends LiveBaseActivity implements LivePushContract, ShareAdapter.OnShareItemClickListener {

    /**
     * Maximum age of the cached location that initData accepts from LocationManager: 120000 ms,
     * which is two minutes.
     */
    public static final long LOCATION_MAX_AGE_MS = 120000L;
    /**
     * Request code used by tryDoLocation and matched in onRequestPermissionsResult to route the
     * location permission result to doLocation.
     */
    public static final int REQUEST_FOR_LOCATION = 10011;
    public static final String TAG = "LivePushActivity";

    private GridView mGridView;
    private RelativeLayout rlStartLive;
    private EditText etContent;
    private LinearLayout btnStartLive;
    private SimpleDraweeView ivCover;
    private TextView tvLocation;
    private TextView tvPixel;
    private ImageView ivPixel;
    private LinearLayout llPixel;
    private BottomActionsView bottomActionsView;
    private LinearLayout llMoreActions;
    /**
     * Set by toStartLive and cleared by doCloseLive. It gates tryConnectWebSocket, the startPush
     * in onLiveRoomDataLoaded and the switch to the live layout in onWebSocketConnected.
     */
    private boolean inOpenLiving;
    /**
     * Set after doAnchorIsGone sends the suspend message, so that message goes only once per
     * suspension. onConnect clears it and sends the continue message. While it is true,
     * toStartLive restarts the push even if the presenter reports that it is pushing.
     */
    private boolean isAnchorSuspending;
    /**
     * Taken from the is_first field of the stream/new response and passed to statStartLive when
     * the websocket connects.
     */
    private boolean isFirstLive;
    /**
     * Lazily set to 30dp the first time the keyboard changes on the start form. It is subtracted
     * from the form's bottom margin when the keyboard hides.
     */
    private int mContentOffset;
    /**
     * Stops statEndLive from reporting twice for one broadcast. statStartLive clears it.
     */
    private boolean mEndLiveStated;
    private LivePushEndDialog mLiveEndDialog;
    private UserPicSelectDialog mUserPicSelectDialog;
    public Share mShare;
    public PicGetHelper mPicGetHelper;
    public ShareItem mSelectedItem;
    /**
     * Push address from stream/new. When empty, toStartLive requests a new one; mRetryPushRunnable
     * also clears it to force a new request.
     */
    public String mLivePushUrl;
    /**
     * Set only by the stream presenter's onEnterRoom callback and cleared by doCloseLive. Both
     * tryConnectWebSocket and doRetryPush need it to be true.
     */
    private boolean mSocketConnecting = false;
    private boolean mTryStartLiveOnResume = true;
    /**
     * Sent as the enable parameter of stream/new. It is 1 until the first successful response and
     * 0 after that.
     */
    private int mEnable = 1;
    /**
     * Tip views held in the same order as mShareItems. buildShareItems and onShareItemClicked use
     * one index for both lists, so the id array in initView and the item order in buildShareItems
     * must match, with five entries each.
     */
    private List<View> mShareTips = new ArrayList<>();
    /**
     * The five share platforms built by buildShareItems. At most one item is selected at a time.
     */
    public ArrayList<ShareItem> mShareItems;
    private ShareAdapter mShareAdapter;
    /**
     * doFontSize passes this rate (1.5) to the adapter when large text is turned on, and its
     * reciprocal (about 0.667) when it is turned off.
     */
    private float mFontSizeExpandRate = 1.5f;
    /**
     * Path of the cropped cover from onActivityResult. When it is non-empty, doStartPush uploads
     * it before starting the live.
     */
    public String mCoverLocalPath = null;
    /**
     * Stays false until onLiveRoomDataLoaded, so showAdminList ignores taps before the room data
     * exists.
     */
    private boolean btnAdminIsClickable = false;
    /**
     * Set by the first tap on the location row. Until then isLocationServiceEnabled returns false,
     * so the label reads as off even though tvLocation starts selected.
     */
    private boolean hasClickLocation = false;
    //直播开始时，是否开启清晰度
    public MutableLiveData<Boolean> qualityLiveData = new MutableLiveData<>(AppPrefs.INSTANCE.getLivePushHq());
    /**
     * Cleared by switchToSpecPixelWhenPkBegin. restorePixelWhenPkEnd reapplies the encode
     * parameters only while it is false, then sets it back to true.
     */
    private boolean restorePixelAfterPkEnd = true;
    private String mLiveTitle;
    /**
     * Large-text toggle state, flipped by doFontSize and starting at FALSE.
     */
    public MutableLiveData<Boolean> fontSizeLiveData = new MutableLiveData<>(Boolean.FALSE);

    // 表情美化处理类
    private StickerManager mStickerHelper;

    /**
     * Limits the recorder-permission dialog to one showing per activity instance. The log and stat
     * event in askRecorderPermission still fire on every call.
     */
    private boolean hadAskRecorderPermission = false;

    /**
     * When a phone call ends, the live is restarted and the websocket is reconnected. Both calls
     * return early unless the live is active and their flags allow it.
     */
    @Override
    public void onCallIdle() {
        toStartLive();
        tryConnectWebSocket();
    }

    /**
     * An answered call goes through the same path as backgrounding: a suspend message, then the
     * push stops.
     */
    @Override
    public void onCallOffHook() {
        //接通电话后，发送暂停状态信令并且中断推流
        doAnchorIsGone();
    }

    /**
     * Delegates to the camera presenter. doStartPush uses it to tell a granted permission from a
     * camera that still cannot open.
     */
    private boolean isCameraEnabled() {
        return getCameraStreamPresenter().isCameraEnabled();
    }

    /**
     * Shown when the camera permission is granted but the camera is not enabled. The positive
     * button opens the system settings, and a toast asking the user to turn on the camera is shown
     * if no activity can handle that intent.
     */
    private void askCameraPermission() {
        ActionDialog.Builder builder = new ActionDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    LivePushActivity.this.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.Short(LivePushActivity.this.getString(R.string.video_record_turn_on_camera_permission));
                }
            }
        };
        builder.message(getString(R.string.video_record_camera_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));
        AppRuntime.showDialogFragment(this, builder);
    }

    /**
     * If the audio permission is missing, it is requested and nothing else happens. Otherwise the
     * permission is granted but recording failed: the failure is logged and reported with
     * isException each time, and the settings dialog appears only the first time.
     */
    private void askRecorderPermission(boolean isException) {
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO});
            return;
        }
        Logger.d(TAG, "live push without recorder, because Exception: " + isException);
        StatFacade.onEvent("live_push_without_recorder", "isException: " + isException);
        if (hadAskRecorderPermission) {
            return;
        }
        hadAskRecorderPermission = true;
        ActionDialog.Builder builder = new ActionDialog.Builder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    LivePushActivity.this.startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.Short(LivePushActivity.this.getString(R.string.video_record_turn_on_recorder_permission));
                }
            }
        };
        builder.message(getString(R.string.video_record_recorder_permission_hint))
                .positiveAction(getString(R.string.video_record_setting))
                .negativeAction(getString(R.string.video_record_cancel));
        AppRuntime.showDialogFragment(this, builder);
    }

    @Override
    public User getAnchor() {
        return mUser;
    }

    @Override
    public long getAnchorId() {
        // Returns 0 when there is no logged-in anchor, so callers get a number rather than a null
        // dereference.
        return getAnchor() != null ? getAnchor().getOriginId() : 0;
    }

    /**
     * Casts the shared mStreamPresenter. A ClassCastException follows if the presenter from
     * generateStreamPresenter does not implement PushStreamPresenter.
     */
    private PushStreamPresenter getPushStreamPresenter() {
        return (PushStreamPresenter) mStreamPresenter;
    }

    /**
     * Same shared presenter, cast to CameraStreamPresenter for the camera calls.
     */
    private CameraStreamPresenter getCameraStreamPresenter() {
        return (CameraStreamPresenter) mStreamPresenter;
    }

    /**
     * Connects only after toStartLive has set inOpenLiving and the stream presenter has entered
     * the room. Calls from onResume or onCallIdle before onEnterRoom do nothing, and onEnterRoom
     * calls this again once the flag is set.
     */
    @Override
    public void tryConnectWebSocket() {
        if (inOpenLiving && mSocketConnecting) {
            super.tryConnectWebSocket();
        }
    }

    /**
     * Run by the base class's reconnect after doRetryPush, and removed in onDestroy. If the push
     * address is empty or has the matched host prefix, it clears the address and stream id so
     * toStartLive requests new ones. Otherwise it pushes again to the same address.
     */
    private final Runnable mRetryPushRunnable = new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(mLivePushUrl) || mLivePushUrl.startsWith("rtmp://pili-publish.streaming.example")) {
                // 推流地址不可用，重新获取
                mLivePushUrl = null;
                mLiveStreamId = null;
                toStartLive();
            } else {
                Logger.d(TAG, "need startPush");
                startPush();
            }
        }
    };

    /**
     * The start form is visible only before the live starts, since showLiveStartLayout and
     * showLiveEndLayout hide it. Failures and keyboard changes take a different path depending on
     * this.
     */
    private boolean isInitUIStatus() {
        return rlStartLive.getVisibility() == View.VISIBLE;
    }

    /**
     * Requests a new push address and stream id. The parameters are built lazily in the lambda,
     * which also records the trimmed title in mLiveTitle for statStartLive. Coordinates and city
     * are sent only when the location label is selected and a valid location exists.
     * req_update_cover is sent only from the start form.
     */
    private void createPushStreamUrl(final boolean checkRoomIdAndStartPush) {
        NetRequest.post("https://api.streaming.example/v1/live/stream/new")
                .tag("new_push")
                .silent()
                .params(() -> {
                    Map<String, String> params = new HashMap<>();
                    params.put("content", mLiveTitle = etContent.getText().toString().trim());
                    params.put("enable", mEnable + "");
                    if (tvLocation.isSelected() && mLocation != null && mLocation.isValid()) {
                        params.put("lat", mLocation.latitude + "");
                        params.put("lon", mLocation.longitude + "");
                        params.put("city", mLocation.city);
                        params.put("district", mLocation.district);
                    }
                    params.put("live_source", AppPrefs.INSTANCE.getLivePushSource());
                    if (isInitUIStatus()) {
                        params.put("req_update_cover", "1");
                    }
                    return params;
                })
                .onSuccess(json -> {
                    // Once the server has answered, later requests send enable=0.
                    mEnable = 0;
                    mLivePushUrl = json.optString("rtmp_publish_url");
                    mLiveStreamId = json.optString("stream_id");
                    Logger.d(TAG, "live address:" + mLivePushUrl + ", and stream id:" + mLiveStreamId);
                    // Parses the same JSON as a CommonVideo. A null result goes to the failure
                    // path with Integer.MAX_VALUE, which matches neither special status, so the
                    // error text is shown as a toast.
                    BaseResponse responseNew = new BaseResponse(json);
                    CommonVideo commonVideo = BaseResponseExKt.getResponse(responseNew, new TypeToken<CommonVideo>() {
                    });
                    if (commonVideo == null) {
                        createPushStreamUrlFail(Integer.MAX_VALUE, "stream/new json error ");
                        return;
                    }
                    // The live model takes the stream id and push address from the top-level
                    // fields read above, and the share payload comes from the parsed video.
                    mLive = commonVideo;
                    mLive.streamId = mLiveStreamId;
                    mLive.rtmpLiveUrl = mLivePushUrl;
                    mShare = commonVideo.share;
                    isFirstLive = json.optBoolean("is_first");
                    // Runs after every successful request, including ones started from the retry
                    // path, as long as a share platform is still selected.
                    if (mSelectedItem != null) {
                        shareLive();
                    }
                    // Only callers passing true go straight on to start the push or to fetch the
                    // websocket server address.
                    if (checkRoomIdAndStartPush) {
                        checkRoomIdAndStartPush();
                    }
                })
                .onFailed((status, error) -> createPushStreamUrlFail(status, error))
                .request();
    }

    /**
     * With no room id yet, the websocket server address is fetched instead. onLiveRoomDataLoaded
     * then calls startPush while inOpenLiving is set.
     */
    private void checkRoomIdAndStartPush() {
        if (getRoomId() != 0) {
            startPush();
        } else {
            mWebSocketPresenter.getWebSocketServerIp(false);
        }
    }

    /**
     * On the start form it hides the connecting view, handles the two special statuses and resets
     * the start state. During a live it goes to doRetryPush, which acts only while mLiving and
     * mSocketConnecting are both true. Status -1709 shows a dialog whose positive button opens the
     * auth flow instead of a toast; status -1116 turns off mTryStartLiveOnResume.
     */
    private void createPushStreamUrlFail(int status, String error) {
        if (isInitUIStatus()) {
            hideConnecting();
            if (status == -1116) {
                mTryStartLiveOnResume = false;
            } else if (status == -1709) {
                ActionDialog.Builder builder = new ActionDialog.Builder(R.style.SimpleDialog_Fullscreen) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        AppRuntime.getInstance().getUserInfoProvider().toAuth(LivePushActivity.this.getActivity());
                    }
                };
                builder.message(error).negativeAction(getString(R.string.setting_cancel)).positiveAction(getString(R.string.auth_right_now));
                AppRuntime.showDialogFragment(getActivity(), builder, "live_push_auth");
            }

            // doStartPush disabled the button and set mLiving; both are reset so the user can
            // start again.
            resetPushState();
        } else {
            doRetryPush();
        }
        if (status != -1709) {
            ToastUtils.Short(error);
        }
    }

    @Override
    public void doAnchorSuspend() {
    }

    @Override
    public void doAnchorContinue() {

    }

    /**
     * Called from onStop and when a call is answered. The suspend message goes only if the stream
     * is pushing and no suspension is already marked. stopPush(false) then stops the stream
     * without the server delete request, so the same address can be reused on return.
     */
    private void doAnchorIsGone() {
        if (getPushStreamPresenter().isPushing() && !isAnchorSuspending) {
            LiveMessageBase suspendMessage = MessageFactory.createAnchorSuspendMessage(mUser.getOriginId());
            mWebSocketPresenter.sendMessage(suspendMessage);
            isAnchorSuspending = true;
        }

        stopPush(false);
    }

    /**
     * Restarts the live when the network returns. toStartLive returns early unless the anchor is
     * live and the activity is resumed.
     */
    @Override
    public void onNetworkConnected() {
        super.onNetworkConnected();
        toStartLive();
    }

    /**
     * Stops the stream but keeps the server stream (all is false), so reconnecting can push to the
     * same address.
     */
    @Override
    public void onNetworkDisconnected() {
        super.onNetworkDisconnected();
        stopPush(false);
    }

    /**
     * Flips the saved quality flag. The preference is written synchronously before onUpdatePixel
     * and updateVideoEncodeParam run, because both read it through isHighQuality. postValue
     * updates qualityLiveData later, on the main thread.
     */
    @Override
    public void onSwitchPixel() {
        boolean hq = !isHighQuality();
        qualityLiveData.postValue(hq);
        AppPrefs.INSTANCE.setLivePushHq(hq);
        ToastUtils.Long(hq ? R.string.live_hd_hint : R.string.live_sd_hint);
        onUpdatePixel();
        getPushStreamPresenter().updateVideoEncodeParam();
    }

    /**
     * Reads the stored preference rather than qualityLiveData, so the value is current even before
     * a posted LiveData update arrives.
     */
    @Override
    public boolean isHighQuality() {
        return AppPrefs.INSTANCE.getLivePushHq();
    }

    /**
     * Label and icon always follow the stored quality flag, for example high quality gives the HD
     * text and ic_hd.
     */
    private void onUpdatePixel() {
        boolean hd = isHighQuality();
        tvPixel.setText(hd ? R.string.live_hd : R.string.live_sd);
        ivPixel.setImageResource(hd ? R.drawable.ic_hd : R.drawable.ic_sd);
    }

    @Override
    public void showBtnActions() {
        super.showBtnActions();
        btnMore.setVisibility(View.VISIBLE);
    }

    /**
     * Hiding rlStartLive here makes isInitUIStatus false from now on. Later stream/new failures
     * then go to the retry path, and keyboard changes go to the base class.
     */
    @Override
    public void showLiveStartLayout() {
        super.showLiveStartLayout();
        dynamicAdjustContain.setVisibility(View.VISIBLE);
        rlStartLive.setVisibility(View.GONE);
        llMoreActions.setVisibility(View.GONE);
        showCameraDistanceGuide();
    }

    /**
     * Closes the camera and hides the start form, bottom panel, mute hint and distance guide. If
     * the activity is finishing or not resumed, it finishes instead of showing the end dialog. A
     * new dialog is built only when none is showing, and its onShow fills in the statistics
     * through refreshLiveData.
     */
    @Override
    public void showLiveEndLayout() {
        super.showLiveEndLayout();
        bottomActionsView.setVisibility(View.GONE);
        rlStartLive.setVisibility(View.GONE);
        if (tvMuteHint != null) {
            tvMuteHint.setVisibility(View.GONE);
        }
        getCameraStreamPresenter().closeCamera();
        View guide = findViewById(R.id.iv_anchor_camera_distance_guide);
        if (guide != null) {
            guide.setVisibility(View.GONE);
        }
        if (isFinishing() || !isOnResume) {
            finish();
            return;
        }
        if (mLiveEndDialog == null || !mLiveEndDialog.isShowing()) {
            mLiveEndDialog = new LivePushEndDialog(this, getAnchor(), this, getRoomId(), mLiveStreamId);
            mLiveEndDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    refreshLiveData();
                }
            });
            mLiveEndDialog.show();
        }
    }

    @Override
    public int getResultKey() {
        return ResultKeyHelper.resultKey(this);
    }

    /**
     * Uses the fake TRTC presenter in the test environment. The recycle callback returns true only
     * when the attached activity is not a StreamActivity and no living activity is present.
     */
    @Override
    public StreamPresenter generateStreamPresenter() {
        TrtcStreamPresenter presenter;
        if (UrlUtils.isInTestEnvironment()) {
            presenter = new FakeTrtcLivePushStreamPresenter(this);
        } else {
            presenter = new TrtcLivePushStreamPresenter(this);
        }
        presenter.setRecycleTrtcCallback(() -> {
            return !(AppRuntime.getInstance().getAttachedActivity() instanceof StreamActivity) && !LivingActivityChecker.hasLivingActivity();
        });
        return presenter;
    }

    /**
     * The admin button is enabled before the base class processes the room. The push starts here
     * only while a start is in progress, that is, after toStartLive has set inOpenLiving.
     */
    @Override
    public void onLiveRoomDataLoaded(JSONObject resultDict) {
        btnAdminIsClickable = true;
        super.onLiveRoomDataLoaded(resultDict);
        mWishGiftPresenter.initWishEntranceLabelView(mLiveRoom);
        mFamilyPresenter.loadFamilySupport();
        if (inOpenLiving) {
            startPush();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_push_activity;
    }

    /**
     * The stream presenter and the render presenter are set up first, then the 64-character title
     * filter. If mUser is null, everything after that is skipped, including the share grid,
     * location, cover request, mute hint and the creation of mStickerHelper.
     */
    @Override
    public void initData() {
        super.initData();
        onUpdatePixel();
        mStreamPresenter.init(mCameraView, new StreamEventListener() {
            @Override
            public void onEnterRoom() {
                // Entering the TRTC room is the point at which the websocket may connect.
                // tryConnectWebSocket checks both flags, and inOpenLiving is already set by
                // toStartLive.
                mSocketConnecting = true;
                tryConnectWebSocket();
            }

            @Override
            public void onBuffering() {
                showConnecting();
            }

            @Override
            public void onConnect() {
                hideConnecting();
                // The debug line shows the live URL and the device manufacturer and model, only
                // when isShowLiveInfoRequired allows it.
                if (isShowLiveInfoRequired()) {
                    tvDebugInfo.setVisibility(View.VISIBLE);
                    tvDebugInfo.setText(new StringBuilder(mLive.getLiveUrl()).append("\ncopyright:").append(Build.MANUFACTURER).append("-").append(Build.MODEL).toString());
                }
                // A reconnect after a suspension clears the flag and tells the room the anchor is
                // back, so the continue message pairs with the earlier suspend message.
                if (isAnchorSuspending) {
                    isAnchorSuspending = false;
                    LiveMessageBase message = MessageFactory.createAnchorContinueMessage(mUser.getOriginId());
                    mWebSocketPresenter.sendMessage(message);
                }
            }

            @Override
            public void onError() {
                showConnecting();
            }
        });
        // 美颜特效随相机预览初始化
        mRenderPresenter.init();
        InputFilter[] inputFilters = new InputFilter[]{new MaxLengthFilter(64, R.string.comment_too_long)};
        etContent.setFilters(inputFilters);
        if (mUser == null) {
            return;
        }
        ivAvatar.setImageURI(mUser.headUrl);
        ivCover.setImageURI(mUser.headUrl);
        tvName.setText(mUser.name);
        btnCloseScroll.setVisibility(View.GONE);
        dynamicAdjustContain.setVisibility(View.GONE);
        // A non-empty nick id is shown; a nice id also gets the noble background and colored text.
        // With no nick id, the whole row is hidden.
        if (!TextUtils.isEmpty(mUser.nickId)) {
            tvNickId.setText(mUser.nickId);
            if (mUser.isNiceId()) {
                llNickId.setBackgroundResource(R.drawable.bg_noble_nick_id);
                tvNickId.setTextColor(Color.parseColor("#D9B08F"));
                tvNickIdPrefix.setTextColor(Color.parseColor("#D9B08F"));
                //修改背景和前缀
                tvNickIdPrefix.setText(R.string.live_nice_id);
            }
        } else {
            llNickId.setVisibility(View.GONE);
        }
        tvNickId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press open to other handling after the copy.
                AppRuntime.copyToClipboard(AppRuntime.getInstance().getAppContext(), mUser.nickId, R.string.nick_id_copy_success);
                return false;
            }
        });
        tvNobleCount.setVisibility(View.VISIBLE);

        buildShareItems();
        mShareAdapter = new ShareAdapter(this, mShareItems, false, this);
        mGridView.setAdapter(mShareAdapter);

        // The location row starts selected. On the first onResume, refreshLocationUI sees that
        // isLocationServiceEnabled is false because hasClickLocation is false, so it deselects the
        // row and shows the off text until the user taps it.
        tvLocation.setSelected(true);
        // Accepts a cached location only if it is at most two minutes old. mLocation may stay null
        // here.
        mLocation = LocationManager.getInstance().getLocation(LOCATION_MAX_AGE_MS);
        requestCover();

        setMuteButton();
        mStickerHelper = new StickerManager(this);
        //预加载审核服务
        PunishProvider.getInstance().preload();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void initView() {
        super.initView();
        // Order must match the items in buildShareItems: friend circle, WeChat, QQ, QQ zone, Sina
        // Weibo.
        int[] tips = {
                R.id.tips_share_to_friend_circle,
                R.id.tips_share_to_wechat,
                R.id.tips_share_to_qq,
                R.id.tips_share_to_qzone,
                R.id.tips_share_to_sina_weibo,
        };
        for (int id : tips) {
            mShareTips.add(findViewById(id));
        }

        mGridView = findViewById(R.id.live_grid);

        rlStartLive = findViewById(R.id.layout_start_live);
        ivCover = findViewById(R.id.iv_cover);
        ivCover.setOnClickListener(this);
        etContent = findViewById(R.id.et_title);
        etContent.requestFocus();
        tvLocation = findViewById(R.id.tv_location);
        btnStartLive = findViewById(R.id.ll_start);
        btnStartLive.setOnClickListener(this);
        llMoreActions = findViewById(R.id.ll_more_actions);
        // Returning false lets the EditText still take focus and the cursor after the navigation
        // bar is made transparent.
        etContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击输入框时保持导航栏透明
                ScreenUtils.setTransparentNavigationBar(getActivity());
                return false;
            }
        });

        AppRuntime.addSupportForTransparentStatusBarMargin(llMoreActions);
        AppRuntime.addSupportForTransparentStatusBarMargin(findViewById(R.id.rl_headline));
        llPixel = findViewById(R.id.ll_pixel);
        llPixel.setOnClickListener(this);
        ivPixel = findViewById(R.id.iv_start_pixel);
        tvPixel = findViewById(R.id.tv_pixel);
        findViewById(R.id.btn_close_live).setOnClickListener(this);
        findViewById(R.id.ll_location).setOnClickListener(this);
        findViewById(R.id.ll_switch).setOnClickListener(this);
        findViewById(R.id.ll_start_beauty).setOnClickListener(this);
        findViewById(R.id.ll_start_sticker).setOnClickListener(this);
        findViewById(R.id.ll_start_widget).setOnClickListener(this);
        findViewById(R.id.ll_start_more).setOnClickListener(this);
        bottomActionsView = findViewById(R.id.bottom_actions);
        bottomActionsView.setVisibility(View.GONE);
    }

    /**
     * Builds the five share items and marks the one whose platform code equals the saved default.
     * The loop makes the first selected item mSelectedItem and shows its tip. For example, a saved
     * 4 selects index 2 (QQ) and shows tips_share_to_qq. With -1 saved, nothing is selected and
     * mSelectedItem keeps its value.
     */
    public void buildShareItems() {
        mShareItems = new ArrayList<>();
        int defaultPlatform = AppPrefs.INSTANCE.getLivePushDefaultSharePlatform();
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat_timeline, getString(R.string.share_friend_circle), 2, defaultPlatform == 2));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat, getString(R.string.share_wechat_friend), 1, defaultPlatform == 1));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qq, getString(R.string.share_qq_friend), 4, defaultPlatform == 4));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qzone, getString(R.string.share_qq_zone), 5, defaultPlatform == 5));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_sina, getString(R.string.share_sina_weibo), 3, defaultPlatform == 3));

        for (int i = 0; i < mShareItems.size(); i++) {
            ShareItem item = mShareItems.get(i);
            if (item.selected) {
                mSelectedItem = item;
                mShareTips.get(i).setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Hides every tip and clears every item except the tapped one, whose selection is toggled.
     * Tapping the already selected item leaves nothing selected, sets mSelectedItem to null and
     * saves -1. Tapping QQ while WeChat is selected selects QQ and saves QQ's result code.
     */
    @Override
    public void onShareItemClicked(int index) {
        for (int i = 0; i < mShareItems.size(); i++) {
            View tips = mShareTips.get(i);
            tips.setVisibility(View.GONE);
            ShareItem item = mShareItems.get(i);
            if (i == index) {
                item.selected = !item.selected;
                if (item.selected) {
                    tips.setVisibility(View.VISIBLE);
                }
            } else {
                item.selected = false;
            }
        }
        mShareAdapter.notifyDataSetChanged();

        ShareItem item = mShareItems.get(index);
        if (item.selected) {
            mSelectedItem = item;
            AppPrefs.INSTANCE.setLivePushDefaultSharePlatform(item.resultCode);
        } else {
            mSelectedItem = null;
            AppPrefs.INSTANCE.setLivePushDefaultSharePlatform(-1);
        }
    }

    /**
     * A close forced from outside stops the stream only. The server stream is kept, and no end
     * layout is shown here.
     */
    @Override
    public void passiveCloseLive() {
        stopPush(false);
    }

    /**
     * Shares the current live model, so it is called only after stream/new has filled mLive.
     */
    public void shareLive() {
        if (mSelectedItem != null) {
            AppRuntime.getInstance().getUserInfoProvider().toShare(getActivity(), mLive, mSelectedItem.resultCode);
        }
    }

    /**
     * Before the live starts, taps on the anchor info are ignored.
     */
    @Override
    public void onLiveUserClicked() {
        if(mLiving) {
            super.onLiveUserClicked();
        }
    }

    /**
     * Type 6 gifts return false; PK magic gifts also mark the PK punishment as won and restore the
     * stickers. Type 25 triggers a push retry, and type 114 applies a beauty setting; both return
     * true. Type 13 returns true only for system messages that are not normal. Every other type
     * goes to the base class.
     */
    @Override
    public boolean filterMessage(LiveMessage message) {
        int type = message.getMessageType();
        if (type == 6) {
            LiveGiftMessage giftMessage = (LiveGiftMessage) message;
            if (giftMessage.isPkMagicGift()) {
                //pk成功抢夺药水，则标记成功，然后恢复美颜，清空标记
                Logger.w(TAG, "pk 送药水");
                mPkPresenter.setPkPunishResult(true);
                mRenderPresenter.recoverSticker();
                mStickerHelper.clearPkPunishMessage();
            }
            //不展示礼物消息
            return false;
        } else if (type == 25) {
            doRetryPush();
            return true;
        } else if (type == 114) {
            //美颜设置消息过滤
            LiveFacePictureMessage fuMessage = (LiveFacePictureMessage) message;
            doFaceUnityBeauty(fuMessage);
            return true;
        } else if (type == 13) {
            LiveSystemMessage systemMessage = (LiveSystemMessage) message;
            boolean isNormal = systemMessage.isNormalType();
            return !isNormal;
        }
        return super.filterMessage(message);
    }

    /**
     * The beauty message is handed to the sticker manager to apply.
     */
    private void doFaceUnityBeauty(LiveFacePictureMessage fuMessage) {
        mStickerHelper.applySticker(fuMessage);
    }

    /**
     * Retries only during a live whose room has been entered. The stream is stopped without the
     * server delete, and the base class's reconnect later runs mRetryPushRunnable.
     */
    private void doRetryPush() {
        if (mLiving && mSocketConnecting) {
            Logger.d(TAG, "live retry push...");
            stopPush(false);
            doReconnectLive(mRetryPushRunnable);
        }
    }

    /**
     * PicGetHelper gets the saved-state bundle along with the activity.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mPicGetHelper = new PicGetHelper(this, bundle);
        StatServiceHelper.onEvent("mobile_anchor_start_visit");
    }

    @Override
    public void onResume() {
        super.onResume();

        // A logged-out user is closed out with no end layout, both here and in onPause; the exit
        // message goes only when there is a user to send it from.
        if (!AppRuntime.getInstance().getUserInfoProvider().isLogin()) {
            doCloseLive(false, mUser != null);
        } else {
            // The camera presenter resumes only for a logged-in user.
            getCameraStreamPresenter().onResume();

            // During a live, coming back reconnects the websocket, subject to both flags. On the
            // start form, the location label is refreshed instead.
            if (mLiving) {
                tryConnectWebSocket();
            } else {
                refreshLocationUI();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same logout check as onResume, so a session that ends while paused also closes the live
        // without the end layout.
        if (!AppRuntime.getInstance().getUserInfoProvider().isLogin()) {
            doCloseLive(false, mUser != null);
        }
    }

    /**
     * Fills the end dialog only while it is showing and has a window, then reports the end
     * statistics. It also runs from the dialog's onShow.
     */
    @Override
    public void refreshLiveData() {
        if (mLiveEndDialog != null && mLiveEndDialog.getWindow() != null && mLiveEndDialog.isShowing()) {
            mLiveEndDialog.setLiveData(mLiveDuration, mOnlineUserCount, mLiveLikeCount, mLiveGiftCount);
            statEndLive();
        }
    }

    /**
     * Reports at most once per broadcast, and only with a nonzero duration and a known anchor. The
     * flag is set only after a successful report, so an early return allows a later call to
     * report.
     */
    private void statEndLive() {
        if (mEndLiveStated) {
            StatServiceHelper.e(TAG, "statCloseLive: mLiveEndedStated is true, return");
            return;
        }
        if (mLiveDuration == 0L) {
            StatServiceHelper.e(TAG, "statCloseLive: mLiveDuration is 0, return");
            return;
        }
        User anchor = getAnchor();
        if (anchor == null) {
            StatServiceHelper.e(TAG, "statCloseLive: anchor is null, return");
            return;
        }
        LiveStatistics.statEndLive(anchor, mLiveDuration, mOnlineUserCount, mLiveGiftCount, mLiveLikeCount);
        mEndLiveStated = true;
    }

    /**
     * Clears the end-report guard so the next end of live can be reported.
     */
    private void statStartLive(boolean isFirst) {
        mEndLiveStated = false;
        User anchor = getAnchor();
        if (anchor == null) {
            StatServiceHelper.w(TAG, "statStartPush: anchor is null, return");
            return;
        }
        LiveStatistics.statStartLive(anchor, isFirst, mLiveTitle);
    }

    /**
     * Undoes what doStartPush set, so the start button works again.
     */
    @Override
    public void resetPushState() {
        mLiving = false;
        btnStartLive.setEnabled(true);
    }

    /**
     * Backgrounding sends the suspend message and stops the stream. The server stream is kept so
     * the push can resume to it.
     */
    @Override
    public void onStop() {
        super.onStop();
        doAnchorIsGone();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runtime permissions exist only from Android 6.0 (API 23). Earlier versions return after
        // the base class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        // Location granted: doLocation toggles the row. Denied: an explanation dialog is shown
        // whose positive action opens the app's detail settings. Every other request code is
        // forwarded to the cover picture dialog if it exists.
        if (requestCode == REQUEST_FOR_LOCATION) {
            if (LocationHelper.getInstance().checkAppPermissionLocation(this)) {
                doLocation();
            } else {
                PermissionUtils.askForPermission(this, getString(qsbk.app.core.R.string.live_permission_location_desc), new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onPositiveAction() {
                        super.onPositiveAction();
                        SettingsJumper.jumpAppDetailSettings(LivePushActivity.this.getActivity());
                    }
                }, "去开启", null);
            }
        } else {
            if(mUserPicSelectDialog != null) {
                mUserPicSelectDialog.onRequestPermissionsResult(requestCode, grantResults);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results, including the base class handling, are ignored.
        if (RESULT_OK == resultCode) {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                //裁剪图片
                case Crop.REQUEST_CROP:
                    if (data != null) {
                        String output = Crop.getOutput(data).getPath();
                        if (!TextUtils.isEmpty(output)) {
                            mCoverLocalPath = output;
                            ivCover.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ivCover.setImageURI(Uri.parse("file://" + mCoverLocalPath));
                                }
                            }, 500);
                        }
                    }
                    break;
                default:
                    // Non-crop results, such as those from picture selection, go to PicGetHelper.
                    mPicGetHelper.onActivityResult(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Returns whether the location service counts as enabled. The label shows on only if the row
     * is also selected.
     */
    private boolean refreshLocationUI() {
        boolean locationOn = isLocationServiceEnabled();
        refreshLocationUI(locationOn && tvLocation.isSelected());
        return locationOn;
    }

    /**
     * Off sets the row unselected with the off text. On, with no valid location, shows the
     * locating text and enables the delegate. On, with a valid location, shows the city.
     */
    private boolean refreshLocationUI(boolean locationOn) {
        if (!locationOn) {
            tvLocation.setSelected(false);
            tvLocation.setText(R.string.live_location_off);
        } else {
            if (mLocation == null || !mLocation.isValid()) {
                tvLocation.setText(R.string.live_locating);
                startLocation();
            } else {
                tvLocation.setText(mLocation.city);
            }
        }
        return locationOn;
    }

    /**
     * Does nothing until initLocationDelegate has run, which happens only in doLocation.
     */
    private void startLocation() {
        if (mLocationDelegate != null) {
            mLocationDelegate.setEnabled(true);
        }
    }

    /**
     * False until the user has tapped the location row, whatever the system setting is.
     */
    private boolean isLocationServiceEnabled() {
        return hasClickLocation && LocationHelper.getInstance().isLocationServiceEnabled(this);
    }

    /**
     * Only a connection made while a start is in progress switches to the live layout and sends
     * the start statistics, so reconnects after that do not report the start again.
     */
    @Override
    public void onWebSocketConnected() {
        super.onWebSocketConnected();
        if (inOpenLiving) {
            showLiveStartLayout();
            statPushConfig();
            statStartLive(isFirstLive);
            mWishGiftPresenter.showAnchorMakeWishGiftGuide(mLiveRoom);
        }
    }

    private void statPushConfig() {
        String msg = new StringBuilder().append("ErrorReason: ").append(isHighQuality() ? "b" : "a\n")
                .append("Url:").append(mLivePushUrl).toString();
        StatFacade.onEvent("live_set_bitrate_config", msg);
    }

    /**
     * A non-empty cover URL from the server replaces the avatar placeholder set in initData. An
     * empty one leaves the avatar.
     */
    private void requestCover() {
        NetRequest.get("https://api.streaming.example/v1/anchorcover/cover/data")
                .onSuccessCallback(response -> {
                    String cover = response.getSimpleDataStr("cover_url");
                    if(!TextUtils.isEmpty(cover)) {
                        ivCover.setImageURI(cover);
                    }
                })
                .request();
    }

    /**
     * Returns early during a mic link or PK (hiding the spinner), when not live, not resumed or
     * finishing, or when the camera is already pushing with no suspension. Otherwise it sets
     * inOpenLiving. A missing URL or id is fetched first and then checkRoomIdAndStartPush runs;
     * with both present, a positive room id starts the push and anything else fetches the
     * websocket server address.
     */
    @Override
    public void toStartLive() {
        if (isMicConnecting() || isInPkMode()) {
            hideConnecting();
            return;
        }
        if (!mLiving || !isOnResume || isFinishing()) {
            return;
        }

        if ((isCameraEnabled() && getPushStreamPresenter().isPushing() && isAnchorSuspending == false)) {
            return;
        }

        // Any leftover PK punishment effect is cleared before a start or restart.
        mStickerHelper.clearPkPunishMessage();

        inOpenLiving = true;
        mTryStartLiveOnResume = true;
        // 优先检查推流信息，然后再获取webSocketIp
        if (TextUtils.isEmpty(mLivePushUrl) || TextUtils.isEmpty(mLiveStreamId)) {
            showConnecting();
            createPushStreamUrl(true);
        } else {
            if (getRoomId() > 0) {
                startPush();
            } else {
                mWebSocketPresenter.getWebSocketServerIp(false);
            }
        }
    }

    /**
     * Stops any current stream (keeping the server stream) before starting, so a repeated call
     * does not stack pushes. The mic channel is set to the stream id first.
     */
    private void startPush() {
        Logger.d(TAG, "live start push " + mLiving);
        stopPush(false);
        if (mMicPresenter != null) {
            mMicPresenter.setMicChannel(mLiveStreamId);
        }
        getPushStreamPresenter().startPush(mLivePushUrl, mLiveStreamId);
    }

    /**
     * Ignored until room data has loaded. It closes the bottom panel before showing the list.
     */
    @Override
    public void showAdminList() {
        if(btnAdminIsClickable) {
            hideMoreActions();
            super.showAdminList();
        }
    }

    /**
     * In PK, a close dialog is shown: style 1 when pkStatus is 6, otherwise 3, with the room's
     * close tips if a room exists. Outside PK, the PK list opens. Below Android 4.1, only a toast
     * is shown. The icon click is counted in all cases.
     */
    public void doPk() {
        hideCameraDistanceGuide();
        hideMoreActions();
        if (AppInfo.getSystemSDKInt() < Build.VERSION_CODES.JELLY_BEAN) {
            ToastUtils.Long(R.string.live_pk_system_low_tips);
        } else {
            if (isInPkMode()) {
                int style = mLive.pkStatus == 6 ? 1 : 3;
                String tips = mLiveRoom != null ? mLiveRoom.pkCloseTips : null;
                PkDialog dialog = new PkDialog(LivePushActivity.this, style, tips);
                dialog.positiveActionClickListener((view) -> {
                    mPkPresenter.closePk();
                });
                dialog.show();
            } else {
                mPkPresenter.showPkListDialog(0L);
            }
        }
        LiveStatistics.PkStatistics.statPkIconClick();
    }

    public void doPkStop() {
        //清除PK惩罚消息
        mStickerHelper.clearPkPunishMessage();
    }

    public void doShowWidget() {
        if(mLiveWidgetPresenter != null) {
            mLiveWidgetPresenter.doMenuWidget();
        }
    }

    /**
     * Paired with restorePixelWhenPkEnd: the first end call after this reapplies the encode
     * parameters, and later calls only log.
     */
    public void switchToSpecPixelWhenPkBegin() {
        restorePixelAfterPkEnd = false;
        Logger.d(TAG, "switchToSpecPixelWhenPkBegin() called");
    }

    public void restorePixelWhenPkEnd() {
        if (!restorePixelAfterPkEnd) {
            restorePixelAfterPkEnd = true;
            getPushStreamPresenter().updateVideoEncodeParam();
            Logger.d(TAG, "restorePixelWhenPkEnd: restore");
        } else {
            Logger.d(TAG, "restorePixelWhenPkEnd: restored and ignore");
        }

    }

    /**
     * A back press first closes the bottom actions panel, then any open render panel. Only when
     * neither is open does it go to the base class.
     */
    @Override
    public boolean onInterceptBackPressed() {
        if (bottomActionsView.getVisibility() == View.VISIBLE) {
            hideMoreActions();
            return true;
        } else if (mRenderPresenter.isShowing()) {
            mRenderPresenter.closeFeature();
            return true;
        }
        return super.onInterceptBackPressed();
    }

    /**
     * An open panel is closed instead of closing the live. In PK while live, the PK close dialog
     * ends the PK and shows the end layout. While pushing, suspended or in a mic link, a confirm
     * dialog first ends the PK mic or the mic link. Otherwise the page closes without the end
     * layout, leaving the chat room and finishing.
     */
    @Override
    public void doClose(Boolean isLivingClosed) {
        if (onInterceptBackPressed()) {
            return;
        }
        if (isInPkMode() && mLiving) {
            int style = mLive.pkStatus == 6 ? 2 : 3;
            PkDialog dialog = new PkDialog(LivePushActivity.this, style);
            dialog.positiveActionClickListener((view) -> {
                mPkPresenter.closePk();
                doCloseLive(true);
            });
            dialog.show();
            return;
        }
        if ((isAnchorSuspending || getPushStreamPresenter().isPushing() || isMicConnecting()) && mLiving) {
            ActionDialog.Builder builder = new ActionDialog.Builder(R.style.SimpleDialog) {
                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    if (isInPkMode()) {
                        mPkPresenter.closeMicConnect();
                    } else {
                        mMicPresenter.doMicCloseConfirm();
                    }
                    doCloseLive(true);
                }
            };
            builder.message(getString(R.string.live_close_hint))
                    .positiveAction(getString(R.string.setting_confirm))
                    .negativeAction(getString(R.string.setting_cancel));
            AppRuntime.showDialogFragment(this, builder, "live_push_close");
        } else {
            doCloseLive(false);
        }
    }

    /**
     * Dereferences mUser, so callers must have a logged-in user. onResume and onPause pass mUser
     * != null for that reason.
     */
    public void doSendExitMsg() {
        LiveMessageBase exitMsg = MessageFactory.createCloseMessage(mUser.getOriginId());
        sendLiveMessageAndRefreshUI(exitMsg);
    }

    /**
     * Every close started from this page sends the exit message first.
     */
    private void doCloseLive(boolean showEndLayout) {
        doCloseLive(showEndLayout, true);
    }

    /**
     * The flags are cleared before stopPush so a toStartLive or doRetryPush that runs during
     * shutdown sees mLiving false and does nothing. showEndLayout true shows the end layout; false
     * also leaves the chat room and finishes the page.
     */
    public void doCloseLive(boolean showEndLayout, boolean sendExitMsg) {
        if (sendExitMsg) {
            doSendExitMsg();
        }

        mLiving = false;
        inOpenLiving = false;
        mSocketConnecting = false;

        stopPush();

        if (showEndLayout) {
            showLiveEndLayout();
        } else {
            doDisconnectLiveChatRoom();
            finish();
        }
    }

    /**
     * Full stop: along with the stream, the server stream is deleted when outside PK.
     */
    private void stopPush() {
        stopPush(true);
    }

    /**
     * Stops the stream locally. When all is true, outside PK and with a stream id, stream/delete
     * is also posted. The id is cleared only when that request succeeds, so after a failed delete
     * mLiveStreamId keeps its value.
     */
    public void stopPush(boolean all) {
        getPushStreamPresenter().stopPush(all);
        if (!isInPkMode()) {
            // 如果不是active pk状态下
            if (all && !TextUtils.isEmpty(mLiveStreamId)) {
                NetRequest.post("https://api.streaming.example/v1/live/stream/delete")
                        .tag("delete_live")
                        .silent()
                        .param("stream_id", mLiveStreamId)
                        .onSuccess(json -> {
                            mLiveStreamId = null;
                        })
                        .request();
            }
        }
    }

    /**
     * A mic invite is sent only outside PK and when no mic link is active. Each refusal gets its
     * own toast.
     */
    @Override
    public void doMicConnect(final User user) {
        if (isInPkMode()) {
            ToastUtils.Short(R.string.live_mic_pk_limit);
        } else if (!isMicConnecting()) {
            LiveMessageBase msg = MicMessageHelper.createMicMessage(mUser.getOriginId(), 1, "",
                    user.getOrigin(), user.getOriginId());
            sendLiveMessageAndRefreshUI(msg);
        } else {
            ToastUtils.Short(R.string.live_mic_inviting_limit);
        }
    }

    public void doPunchIn() {
        if(mLiveButtonPresenter != null) {
            mLiveButtonPresenter.doPunchIn();
        }
    }

    /**
     * A null LiveData value fails the unboxing, and the catch turns that into false. Starting from
     * FALSE, the first call sets true and rate 1.5; the next sets false and rate 1/1.5, about
     * 0.667.
     */
    public void doFontSize() {
        boolean newState;
        try {
            newState = !fontSizeLiveData.getValue();
        } catch (Exception e) {
            e.printStackTrace();
            newState = false;
        }
        fontSizeLiveData.setValue(newState);
        mAdapter.setFontSizeRate(newState ? mFontSizeExpandRate : 1 / mFontSizeExpandRate);
    }

    /**
     * Missing location permission requests both coarse and fine location with
     * REQUEST_FOR_LOCATION. The result comes back through onRequestPermissionsResult.
     */
    private void tryDoLocation() {
        if (!LocationHelper.getInstance().checkAppPermissionLocation(this)) {
            PermissionUtils.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_FOR_LOCATION);
        } else {
            doLocation();
        }
    }

    /**
     * Toggles the row and creates the delegate once. Turning on with the location service off
     * opens the system location settings; otherwise the label refreshes. Turning off shows the off
     * text only, and mLocation is not cleared, so createPushStreamUrl skips it because the row is
     * unselected.
     */
    private void doLocation() {
        tvLocation.setSelected(!tvLocation.isSelected());
        initLocationDelegate();
        if (tvLocation.isSelected()) {
            boolean isLocationOn = isLocationServiceEnabled();
            if (!isLocationOn) {
                openSystemLocationSetting();
            } else {
                refreshLocationUI(isLocationOn);
            }
        } else {
            tvLocation.setText(R.string.live_location_off);
        }
    }

    /**
     * Falls back to the general settings screen if no activity handles the location settings
     * action. The fallback launch is not guarded.
     */
    private void openSystemLocationSetting() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void doBeauty() {
        hideMoreActions();
        mRenderPresenter.showFeature(ByteDanceRenderPresenter.TAG_EFFECT);
    }

    public void doSticker() {
        hideMoreActions();
        mRenderPresenter.showFeature(ByteDanceRenderPresenter.TAG_STICKER);
    }

    /**
     * Toggles local audio from the presenter's current flag, tells the camera presenter the
     * parameters changed, then updates the hint.
     */
    public void doMute() {
        mStreamPresenter.enableAudio(!mStreamPresenter.mLocalAudioOpen);
        getCameraStreamPresenter().onCameraParamsChanged();
        setMuteButton();
    }

    /**
     * Stays null until setMuteButton inflates the stub, which is why showLiveEndLayout checks it.
     */
    private TextView tvMuteHint;

    /**
     * A ViewStub can be inflated only once and is gone from the layout afterwards, so the inflated
     * view is cached here. The hint is visible while local audio is off.
     */
    private void setMuteButton() {
        if(tvMuteHint == null) {
            tvMuteHint = (TextView) ((ViewStub) findViewById(R.id.viewstub_mute_hint)).inflate();
        }
        tvMuteHint.setVisibility(mStreamPresenter.mLocalAudioOpen? View.GONE : View.VISIBLE);
    }

    public boolean isMute() {
        return mStreamPresenter.mLocalAudioOpen;
    }

    /**
     * Outside the start form, the base class handles the keyboard. On the form, Android 4.3 and
     * below are left alone; otherwise the form's bottom margin follows the keyboard. Example with
     * no navigation offset: shown at 700 px gives a margin of 700; hidden at 0 px with a 90 px
     * offset (30dp at 3x density) gives -90.
     */
    @Override
    public void onSoftKeyboardChanged(int height, boolean show) {
        if (!isInitUIStatus()) {
            super.onSoftKeyboardChanged(height, show);
        } else {
            if (AppInfo.getSystemSDKInt() <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                return;
            }
            if (mContentOffset <= 0) {
                mContentOffset = ScreenUtils.dp2Px(30);
            }

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) rlStartLive.getLayoutParams();
            lp.bottomMargin = height -  getNavigationHideHeight() - (!show ? mContentOffset : 0);
            rlStartLive.setLayoutParams(lp);
        }
    }

    public void doSwitchCamera() {
        getCameraStreamPresenter().switchCamera();
    }

    /**
     * Ends the page from the end dialog, dismissing it first if it is still showing.
     */
    @Override
    public void doConfirm(boolean showBeauty) {
        if (mLiveEndDialog != null && mLiveEndDialog.isShowing()) {
            mLiveEndDialog.dismiss();
        }

        finish();
    }

    /**
     * After the base class handles the close, the end layout is shown without sending another exit
     * message.
     */
    @Override
    public void doLiveClose() {
        super.doLiveClose();
        doCloseLive(true, false);
    }

    /**
     * Quality cannot change during PK or a mic link. Otherwise a confirm dialog names the target
     * quality, and onSwitchPixel runs on confirm.
     */
    public void doSwitchPixelInLiving() {
        if (isInPkMode() || isMicConnecting()) {
            ToastUtils.Short(R.string.live_switch_error);
            return;
        }

        ActionDialog.Builder builder = new ActionDialog.Builder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                onSwitchPixel();
            }
        };
        builder.message(getString(isHighQuality() ? R.string.live_switch_sd : R.string.live_switch_hd))
                .positiveAction(getString(R.string.setting_confirm)).negativeAction(getString(R.string.setting_cancel));
        AppRuntime.showDialogFragment(this, builder, "live_push_hq");
    }

    /**
     * Opens the full action panel only when it is not already open.
     */
    public void doMore() {
        if (bottomActionsView.getVisibility() == View.GONE) {
            showMoreActions();
        }
    }

    /**
     * Requests the camera permission if it is missing. If it is granted but the camera is still
     * disabled, the settings dialog is shown, but only while resumed. mLiving is set before
     * toStartLive because toStartLive returns while it is false. With a cropped cover, the upload
     * runs first and a failure re-enables the button. Without one, a missing bitrate map triggers
     * a config refresh that is not waited for.
     */
    public void doStartPush() {
        KeyBoardUtils.hideSoftInput(this);
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA});
            return;
        } else if (!isCameraEnabled() && isOnResume && !isFinishing()) {
            askCameraPermission();
            return;
        }
        mLiving = true;
        btnStartLive.setEnabled(false);
        ScreenUtils.setTransparentNavigationBar(this);//需要全屏
        if (!TextUtils.isEmpty(mCoverLocalPath)) {
            mPicGetHelper.submitPicture("https://api.streaming.example/v1/anchorcover/cover/upload", mCoverLocalPath, getString(R.string.live_cover_uploading), new PicGetHelper.Callback() {
                @Override
                public void onSuccess(String url) {
                    toStartLive();
                }

                @Override
                public void onFail() {
                    super.onFail();
                    btnStartLive.setEnabled(true);
                }
            });
        } else {
            ConfigResponse config = ConfigManager.instance().getConfig();
            if (config == null || config.bitrateMap == null) {
                ConfigManager.instance().updateConfigInfo(true, getAnchor());
            }
            toStartLive();
        }
    }

    /**
     * Restores the chat list's full opacity and the transparent navigation bar.
     */
    private void hideMoreActions() {
        bottomActionsView.setVisibility(View.GONE);
        mAdapter.setAlpha(1f);
        setTransparentNavigationBarIfNeed();
    }

    /**
     * The red envelope action is included only when its config exists and is enabled. The chat
     * list is dimmed to 0.3 while the panel is open.
     */
    private void showMoreActions() {
        RedEnvelopesConfig config = ConfigManager.instance().getRedEnvelopesConfig();
        List<PushBottomAction> list = PushBottomAction.createMoreActions(this, config != null && config.enable);
        bottomActionsView.title(null).bind(list).setVisibility(View.VISIBLE);
        mAdapter.setAlpha(0.3f);
        ScreenUtils.setNonTransparentNavigationBar(this);
    }

    @Override
    public void showSendRedEnvelopesDialog() {
        hideMoreActions();
        super.showSendRedEnvelopesDialog();
    }

    /**
     * Builds the panel from an explicit id list; the start form's more button passes pixel, beauty
     * and sticker.
     */
    private void showMoreActions(List<Integer> buttonIds) {
        List<PushBottomAction> list = PushBottomAction.createMoreActions(this, buttonIds);
        bottomActionsView.title(null).bind(list).setVisibility(View.VISIBLE);
        mAdapter.setAlpha(0.3f);
        ScreenUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * The panel shows the tool actions under a fixed title, with the same dimming as the other
     * panels.
     */
    public void showToolsView() {
        List<PushBottomAction> list = PushBottomAction.createToolActions(this);
        bottomActionsView.title("装饰美化").bind(list).setVisibility(View.VISIBLE);
        mAdapter.setAlpha(0.3f);
        ScreenUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * The render panel gets the new hidden navigation height so its position stays correct.
     */
    @Override
    public void onNavigationBarStatusChanged() {
        super.onNavigationBarStatusChanged();
        mRenderPresenter.onNavigationBarStatusChanged(getNavigationHideHeight());
    }

    /**
     * Releases rendering, stickers and the punish provider, then stops the push fully, which also
     * deletes the server stream outside PK. The pending retry runnable is removed before super so
     * it cannot restart the push on a destroyed page.
     */
    @Override
    public void onDestroy() {
        if(mRenderPresenter != null) {
            mRenderPresenter.deInit();
        }
        if (mStickerHelper != null) {
            mStickerHelper.clear();
        }
        PunishProvider.getInstance().clear();

        stopPush();
        removeDelayed(mRetryPushRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to ClickAgent before dispatch. Ids not listed here go to the
        // base class.
        ClickAgent.onClick(v);
        if (v.getId() == R.id.iv_mute) {
            doMute();
        } else if (v.getId() == R.id.ll_start_beauty) {
            doBeauty();
        } else if (v.getId() == R.id.iv_switch_camera) {
            doSwitchCamera();
        } else if (v.getId() == R.id.ll_switch) {
            doSwitchCamera();
        } else if (v.getId() == R.id.btn_close_live) {
            doClose(true);
        } else if (v.getId() == R.id.btn_admin) {
            showAdminList();
        } else if (v.getId() == R.id.ll_location) {
            // Set before tryDoLocation so that isLocationServiceEnabled can report the real system
            // state from now on.
            hasClickLocation = true;
            tryDoLocation();
        } else if (v.getId() == R.id.ll_start) {
            doStartPush();
        } else if (v.getId() == R.id.iv_cover) {
            toSelectPic();
        } else if (v.getId() == R.id.btn_confirm) {
            doConfirm(false);
        } else if (v.getId() == R.id.btn_more) {
            doMore();
        } else if (v.getId() == R.id.ll_pixel) {
            onSwitchPixel();
        } else if (v.getId() == R.id.ll_start_sticker) {
            doSticker();
        } else if (v.getId() == R.id.ll_start_widget) {
            doShowWidget();
        } else if (v.getId() == R.id.ll_effect) {
            mRenderPresenter.showFeature(ByteDanceRenderPresenter.TAG_EFFECT);
        }  else if (v.getId() == R.id.ll_start_more) {
            if (bottomActionsView.getVisibility() == View.GONE) {
                List<Integer> buttonIds = new ArrayList<>();
                buttonIds.add(PushBottomAction.ID_PIXEL);
                buttonIds.add(PushBottomAction.ID_BEAUTY);
                buttonIds.add(PushBottomAction.ID_STICKER);
                showMoreActions(buttonIds);
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * The guide hides itself after 30 seconds (30 * 1000 ms). doPk and showLiveEndLayout can hide
     * it sooner.
     */
    private void showCameraDistanceGuide() {
        View ivContainer = findViewById(R.id.iv_anchor_camera_distance_guide);
        if(ivContainer != null) {
            ivContainer.setVisibility(View.VISIBLE);
            postDelayed(this::hideCameraDistanceGuide, 30 * 1000L);
        }
    }

    public void hideCameraDistanceGuide() {
        View ivContainer = findViewById(R.id.iv_anchor_camera_distance_guide);
        if(ivContainer != null && ivContainer.getVisibility() != View.GONE) {
            ivContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a missing or finishing activity. The dialog is created once and reused,
     * which also lets it receive permission results.
     */
    public void toSelectPic() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if(mUserPicSelectDialog == null) {
            mUserPicSelectDialog = new UserPicSelectDialog(this, mPicGetHelper);
        }
        mUserPicSelectDialog.show();
    }

    public StreamPresenter getMediaPushPresenter() {
        return mStreamPresenter;
    }

    /**
     * Null until the first doLocation. It is bound to this activity's lifecycle.
     */
    private LocationDelegate mLocationDelegate;
    /**
     * Filled from the cache in initData or from delegate updates, and may be null. Only a valid
     * location is sent to stream/new or shown as a city.
     */
    private LocationInfo mLocation;

    /**
     * The callback stores each new location and refreshes the label, which shows the city once the
     * location is valid. It returns null to satisfy the callback's return type.
     */
    private void initLocationDelegate() {
        if(mLocationDelegate == null) {
            mLocationDelegate = new LocationDelegate(getLifecycle(), false,
                    location -> {
                        mLocation = location;
                        refreshLocationUI();
                        return null;
                    });
        }
    }
}
