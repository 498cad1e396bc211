/*
 * Splash screen that decides where a start goes and then hands off. A non-root launcher-style or
 * data-carrying start is forwarded at once. Otherwise the privacy dialog runs until accepted, then
 * init() starts stats, refreshes config, reports the launch and picks a splash image. Each path
 * that navigates ends in navToNext(), which sends a logged-out user to LoginActivity when the
 * start-page setting is 1, or else to the adolescent list or the configured main entry.
 * mHasClicked is shared by the image click, the skip button, the countdown, onResume and
 * onActivityResult, so returning from an ad jump moves on.
 */
package qsbk.app.remix.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import app.AccountManager;
import app.AccountStatus;
import app.DelayInitializer;
import app.LaunchConfigManager;
import app.common.AppInfo;
import app.common.AppPrefs;
import app.common.AppRuntime;
import app.common.BannerJumper;
import app.common.CenterCropFitBottomScaleType;
import app.common.DeviceIdUtils;
import app.common.Logger;
import app.common.ReviewChecker;
import app.config.AppConfig;
import app.remix.DomainManager;
import app.guide.GuideManager;
import http.HttpRequest;
import qsbk.app.core.model.Banner;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;
import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.login.LoginUserProtocolDialog;
import session.UserSession;
import app.stat.StatEvents;
import app.stats.StatFacade;
import app.stats.StatServiceHelper;
import tracker.ClickAgent;

/**
 * 开屏页&登陆验证。
 */
@Route(path = "/home/splash")
public class SplashActivity extends BaseActivity {

  private static final String TAG = "SplashActivity";

  /**
   * 延迟导航到下一页面的间隔，单位毫秒
   */
  private static final long DELAY_NAV_TO_NEXT = 3000;

  /**
   * Request code for LoginActivity; onActivityResult navigates onward for this code only when the
   * result is RESULT_OK.
   */
  public static final int REQ_CODE_LOGIN = 1001;

  /**
   * Set by a tap on the splash image or the skip button, and read after returning from an ad jump
   * to continue to the next page.
   */
  private boolean mHasClicked = false;
  /**
   * 是否登陆状态触发登陆统计的标识。
   */
  private boolean mLoginStateStatEnable = true;
  /**
   * 广告跳过TV
   */
  private TextView mIgnoreTv;
  /**
   * 广告页倒计时
   */
  private CountDownTimer mCountDownTimer;
  /**
   * 是否统计启动页的封面页
   */
  private boolean mStartPageStat;
  /**
   * 启动页的排列
   */
  private int mStartPageIndex = 0;
  /**
   * 隐私条款对话框
   */
  private LoginUserProtocolDialog mUserProtocolDialog;

  /**
   * 以启动器入口的方式启动本页面。
   *
   * @param context the context to start this activity
   *                 页面上下文。
   */
  public static void launch(Context context) {
    // The MAIN action plus LAUNCHER category is exactly what initView tests for, so a launch()
    // while other activities sit below this one finishes at once instead of showing the splash.
    Intent intent = new Intent();
    intent.setClass(context, SplashActivity.class);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_splash;
  }

  /**
   * Overridden with an empty body, so whatever the base class does here is skipped for the splash
   * screen.
   */
  @Override
  public void finishNavigateWhenIsTaskRoot() {
  }

  @Override
  public void finish() {
    super.finish();
    // Applied after super.finish() so this roll-up animation replaces the default close
    // transition.
    overridePendingTransition(R.anim.core_anim_roll_up, R.anim.core_anim_still_when_down);
  }

  @Override
  public void initData() {
    mStartPageStat = AppPrefs.INSTANCE.getStartPageStat();
    // The start-page index defaults to 2 on the cloud-test channel and 1 elsewhere; a value of 1
    // makes navToNext() send logged-out users to login first.
    mStartPageIndex = AppPrefs.INSTANCE.getStartPageIndexCustom(AppInfo.isCloudTestChannel() ? 2 : 1);
  }

  @Override
  public void initView() {
    // 不是任务栈根页面时的启动器启动以及 deep link 启动，无需本界面显示，
    // 而是直接跳转到对应的页面。
    if (!isTaskRoot()) {
      Intent mainIntent = getIntent();
      final String action = mainIntent.getAction();
      final Uri data = mainIntent.getData();
      // Only a launcher-style start or any start with data is short-circuited; other intents fall
      // through and show the splash normally.
      if ((mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && TextUtils.equals(Intent.ACTION_MAIN, action)) || data != null) {
        // 设置首次启动app后，产品介绍的相关状态。
        updateGuideState();
        if (data != null) {
          // 将 mainIntent 中的路由参数传递给路由统一处理，然后关闭本 activity。
          ARouter.getInstance().build(data).navigation();
        }
        finish();
        return;
      }
    }

    // OPPO 渠道特殊定制
    setGone(R.id.tv_oppo_spec, AppInfo.isOppoChannel());
    // Until the privacy flag is stored, init() is deferred to the dialog's dismiss listener.
    if (!AppPrefs.INSTANCE.getUserPrivacyPolicy()) {
      showUserPrivacyPolicyDialog();
    } else {
      init();
    }
  }

  @Override
  public void onRestart() {
    super.onRestart();
    // 回到本页面时刷新域名
    DomainManager.refreshDomain(getApplicationContext());
  }

  @Override
  public void onResume() {
    super.onResume();
    // 隐私条款对话框显示时不跳转；点击过广告后回到本页面则跳转到下一页面。
    if (mUserProtocolDialog != null && mUserProtocolDialog.isShowing()) {
      Logger.w(TAG, "onResume: mUserProtocolDialog is showing, and no-op");
    } else {
      if (mHasClicked) {
        Logger.w(TAG, "onResume: mHasClicked=true, and navToNext()");
        navToNext();
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 屏蔽 back 和 home 键监听
    return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME
        || super.onKeyDown(keyCode, event);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
      case REQ_CODE_LOGIN: {
        if (resultCode == Activity.RESULT_OK) {
          // Clearing the flag makes the next statLoginState() skip its login stat once, since a
          // fresh login just happened; statLoginState resets it to true.
          mLoginStateStatEnable = false;
          navToNext();
        }
        break;
      }
      default: {
        // 如果点击了广告页面，那么跳转回来后进入下一页面
        if (mHasClicked) {
          navToNext();
        }
        break;
      }
    }
    // Finishes after every result, so a cancelled login closes the splash without navigating.
    finish();
  }

  @Override
  public void onDestroy() {
    if (mUserProtocolDialog != null && mUserProtocolDialog.isShowing()) {
      mUserProtocolDialog.dismiss();
    }
    // Cancelling the countdown keeps its onFinish from navigating after the activity is destroyed.
    if (mCountDownTimer != null) {
      mCountDownTimer.cancel();
    }
    super.onDestroy();
  }

  private void init() {
    // Runs first so the stat events sent by the later steps and the cover-page event go through an
    // initialized StatFacade.
    initStatSDK();
    initConfig();
    // 加载开屏图片。
    loadSplashAd();
    // 预获取一键登陆所需要的信息。
    prefetchOneKeyLoginPhoneInfo();
    // 封面统计。
    if (mStartPageStat) {
      // Sends the device id, start-page index and channel, then forces an immediate upload instead
      // of waiting for a batch.
      StatFacade.onEvent("remix_start_page", DeviceIdUtils.getDeviceId(), mStartPageIndex,
          AppInfo.getChannel());
      // 封面统计立即上报。
      StatFacade.forceReport();
    }
  }

  /**
   * 初始化启动时请求的配置信息。
   */
  @SuppressLint("AutoDispose")
  private void initConfig() {
    // 刷新最新的Domain。
    DomainManager.refreshDomain(this.getApplicationContext());

    ReviewChecker.checkReviewStateIfNeed(this, null, true);

    // 初始化启动配置
    LaunchConfigManager.update(this);

    // 上报启动，失败时重试两次
    reportLaunch().retry(2).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io()).subscribe();
  }

  /**
   * 初始化统计SDK。
   */
  private void initStatSDK() {
    StatFacade.init(getApplicationContext(), DeviceIdUtils.getDeviceId(false));
  }

  /**
   * 开屏屏幕是否处于上线时间段内
   *
   * @return true 广告展示 false 广告过期或时间无法解析
   */
  private boolean invalidScreen(String startTime, String endTime) {
    // Both times are parsed as yyyy-MM-dd HH:mm:ss in the device's time zone; the result is true
    // only when now lies within [start, end] inclusive, e.g. start 10:00:00, end 12:00:00, now
    // 11:00:00 gives true and now 12:00:01 gives false. A null or unparseable string throws into
    // the catch and yields false.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    try {
      Date startDate = format.parse(startTime);
      Date endDate = format.parse(endTime);
      long now = System.currentTimeMillis();
      return !(now > endDate.getTime()) && !(now < startDate.getTime());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  private void loadSplashAd() {
    mIgnoreTv = findViewById(R.id.tv_ignore);
    if (mIgnoreTv == null) {
      // A missing skip view is reported as a stat event and ends ad loading here.
      StatFacade.onEvent("splash_find_ignore_view_error");
      return;
    }

    // Keeps only banners whose online window contains now; null entries and a null parse result
    // are dropped.
    List<Banner> screens = new ArrayList<>();
    String openScreenStrJson = AppPrefs.INSTANCE.getOpenScreen();
    if (!TextUtils.isEmpty(openScreenStrJson)) {
      List<Banner> listData = AppRuntime.fromJson(openScreenStrJson, new TypeToken<ArrayList<Banner>>() {
      });
      if (listData != null) {
        for (Banner screen : listData) {
          if (screen != null && invalidScreen(screen.onlineTime, screen.offlineTime)) {
            screens.add(screen);
          }
        }
      }
    }

    // Dev mode hides the skip label and moves on after 100 ms without showing any banner.
    if (AppConfig.isDevMode()) {
      mIgnoreTv.setVisibility(View.INVISIBLE);
      navToNext(100);
      return;
    }

    int size = screens.size();
    // 青少年模式下没有广告
    if (AccountManager.getInstance().isAdolescentMode() || size <= 0) {
      mIgnoreTv.setVisibility(View.INVISIBLE);
      navToNext(DELAY_NAV_TO_NEXT);
      return;
    }

    // 多个闪屏的情况下随机挑选一个。
    Banner banner = size > 1 ? screens.get(new Random().nextInt(size)) : screens.get(0);

    SimpleDraweeView screenIv = findViewById(R.id.iv_screen);
    if (screenIv == null) {
      StatFacade.onEvent("splash_find_screen_view_error");
      return;
    }
    screenIv.setImageURI(banner.url);
    screenIv.getHierarchy().setActualImageScaleType(CenterCropFitBottomScaleType.INSTANCE);
    // The mHasClicked guard lets only the first tap start a banner jump; onResume or
    // onActivityResult then continues once the user returns.
    screenIv.setOnClickListener(view -> {
      ClickAgent.onClick(view);
      if (mHasClicked) {
        return;
      }
      mHasClicked = true;
      BannerJumper.handleBannerClickJump(getActivity(), banner);
    });

    // Runs for 6000 ms (twice DELAY_NAV_TO_NEXT), ticking each second; integer division truncates,
    // so 5400 ms left shows 5.
    mCountDownTimer = new CountDownTimer(DELAY_NAV_TO_NEXT * 2, 1000) {
      @SuppressLint("SetTextI18n")
      @Override
      public void onTick(long millisUntilFinished) {
        mIgnoreTv.setText(getString(R.string.screen_ignore) + " " + millisUntilFinished / 1000);
      }

      @SuppressLint("SetTextI18n")
      @Override
      public void onFinish() {
        mIgnoreTv.setText(getString(R.string.screen_ignore) + " " + 0);
        // After a banner tap, navigation here happens only while this screen is resumed, so an
        // open ad page is not cut short; onResume covers the return.
        if (!mHasClicked) {
          navToNext();
        } else {
          if (SplashActivity.this.isOnResume) {
            navToNext();
          }
        }
      }
    };
    mCountDownTimer.start();
    mIgnoreTv.setVisibility(View.VISIBLE);
    mIgnoreTv.setOnClickListener(view -> {
      ClickAgent.onClick(view);
      // Setting the flag also makes later taps on the splash image return early, so no ad jump
      // starts after skipping.
      mHasClicked = true;
      mCountDownTimer.cancel();
      navToNext();
    });
  }

  /**
   * 延迟 delay 毫秒后导航到下一页面。
   */
  private void navToNext(long delay) {
    // Used when no banner is shown: 100 ms in dev mode, 3000 ms otherwise.
    postDelayed(this::navToNext, delay);
  }

  private void prefetchOneKeyLoginPhoneInfo() {
    // A logged-in user needs no one-key login data, so the prefetch is skipped.
    if (UserSession.get().isLogin()) {
      return;
    }
    OneKeyLoginManager.getInstance().setDebug(AppConfig.isTestMode());
    Context context = this.getApplicationContext();
    OneKeyLoginManager.getInstance().init(context, "YOUR_APP_ID", (code, result) -> {
      Logger.d(TAG, "OneKeyLogin:::init: code=%d, result=%s", code, result);
      // 1022 表示成功
      if (code == 1022) {
        // Phone info is requested only after init reports 1022, and only statuses other than 1022
        // are sent as stat events.
        OneKeyLoginManager.getInstance().getPhoneInfo((status, phoneInfo) -> {
          Logger.d(TAG, "OneKeyLogin::::getPhoneInfoStatus: code=%d, result=%s", status, phoneInfo);
          if (status != 1022) {
            StatFacade.onEvent("OneKeyLogin", "getPhoneInfoStatus", status, phoneInfo);
          }
        });
      } else {
        StatFacade.onEvent("OneKeyLogin", "init", code, result);
      }
    });
  }

  private Single<Object> reportLaunch() {
    // Turns the callback request into a Single: failure becomes an IllegalStateException with the
    // server message, so retry(2) in initConfig resubscribes, giving at most three attempts.
    return Single.create(emitter -> {
      HttpRequest.url("https://api.app.example/v1/launch")
          .get()
          .tag("APP_LAUNCH_REPORT")
          .silent()
          .onFailed((code, message) -> emitter.onError(new IllegalStateException(message)))
          .onSuccess(emitter::onSuccess)
          .request();
    });
  }

  /**
   * 展示 隐私条例 对话框
   */
  private void showUserPrivacyPolicyDialog() {
    mUserProtocolDialog = new LoginUserProtocolDialog(this);
    // Reads the stored flag instead of a button result: if the dialog closes without the policy
    // accepted, the splash finishes; otherwise delayed initializers run before init().
    mUserProtocolDialog.setOnDismissListener(dialog -> {
      if (!AppPrefs.INSTANCE.getUserPrivacyPolicy()) {
        finish();
      } else {
        DelayInitializer.init(getApplication());
        init();
      }
    });
    // Touch-outside dismissal is off, so only the dialog's own actions close it.
    mUserProtocolDialog.setCanceledOnTouchOutside(false);
    mUserProtocolDialog.show();
  }

  /**
   * 登陆状态下的启动事件统计。
   */
  private void statLoginState() {
    User self = UserSession.getUser();
    if (self == null) {
      StatServiceHelper.d(TAG, "statLoginState: user is null, return");
      return;
    }
    // One-shot skip set after a successful login result; the flag is restored so later starts are
    // counted again.
    if (!mLoginStateStatEnable) {
      StatServiceHelper.d(TAG, "statLoginState: mLoginStateStatEnable is false, return");
      mLoginStateStatEnable = true;
      return;
    }
    // Reported as a restart of an already logged-in user, with the user's stored login type.
    StatEvents.statLoginSuccess(false, self.loginType);
  }

  private void updateGuideState() {
    // Guide state is keyed by the current user id, which may differ before and after login.
    GuideManager.setState(this, UserSession.getUserId());
  }

  /**
   * After a successful login, onActivityResult calls this again; the user is then logged in, so
   * the check passes and navigation continues.
   */
  private void navToNext() {
    // 未登陆且启动页配置为 1 时，先进入登陆页面。
    if (!AccountStatus.isLogin() && mStartPageIndex == 1) {
      // 跳转到登陆页面
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra("from", 2);
      startActivityForResult(intent, REQ_CODE_LOGIN);
      return;
    }
    // 设置首次启动app后，产品介绍的相关状态。
    updateGuideState();
    // 登陆用户重新开启App的启动页统计。
    statLoginState();
    if (AccountManager.getInstance().isAdolescentMode()) {
      // 处于青少年模式，则进入青少年页面。
      AdolescentVideoListActivity.launch(this);
    } else {
      Intent intent = new Intent(this, LaunchConfigManager.getMainEntryClass(this));
      // Forwards any deep-link data to the main entry so it can route it after the splash.
      if (getIntent() != null && getIntent().getData() != null) {
        intent.setData(getIntent().getData());
      }
      startActivity(intent);
    }

    // Finishes on both branches, so the splash never stays in the back stack after navigating.
    finish();
  }
}
