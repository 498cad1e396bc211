/*
 * Holds process-wide runtime state for the current Application: its context, a main-thread Handler
 * and shared user-info and image providers, plus static JSON, dialog, clipboard and status-bar
 * helpers. When built around an Application, it registers lifecycle callbacks that keep three
 * facts current. These are the last resumed activity (held weakly), how many activities are
 * started, and whether the first page was restored from saved state. Those facts drive
 * getAttachedActivity, isAppRunInBackground and isRestart. getInstance rebuilds the object
 * whenever the AppController context differs from the one it holds.
 */
package app.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import image.ImageProvider;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.remix.AppController;

/**
 * 运行时环境：应用上下文、主线程 Handler、当前页面与前后台状态、JSON 工具。
 * 上下文取自正在运行的 AppController。
 */
public class AppRuntime {

    /**
     * The instance is read and replaced only inside the synchronized getInstance.
     */
    private static AppRuntime sInstance;
    private static final Gson GSON = new Gson();
    /**
     * Holds the last accepted call time per key for isFastCall, guarded by that method's class
     * lock.
     */
    private static final Map<String, Long> sLastCallTimes = new HashMap<>();

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UserInfoProvider mUserInfoProvider = new UserInfoProvider();
    private final ImageProvider mImageProvider = new ImageProvider();
    /**
     * The reference is weak, so the runtime does not keep a finished page alive. Nothing clears it
     * on pause or stop, so it can point at a page that is no longer in front until that page is
     * collected.
     */
    private WeakReference<Activity> mAttachedActivity;
    /**
     * Counts started minus stopped activities, and 0 or less means no page is visible. For
     * example, A starts (1), B starts (2), A stops (1): the app is still in the foreground.
     */
    private int mStartedCount;
    private boolean mRestart;
    private boolean mFirstActivityCreated;

    private AppRuntime(Context context) {
        mAppContext = context;
        // With any other context no callbacks are registered, so getAttachedActivity returns null
        // and isAppRunInBackground stays true.
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityLifecycleListener() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // A first page restored from saved state means the process was restarted by the system.
                    if (!mFirstActivityCreated) {
                        mFirstActivityCreated = true;
                        mRestart = savedInstanceState != null;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    mStartedCount++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Every resume replaces the reference, so the most recently resumed page wins.
                    mAttachedActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    mStartedCount--;
                }
            });
        }
    }

    public static synchronized AppRuntime getInstance() {
        // Follows the running Application (a host may create a new one in the same process).
        if (sInstance == null || sInstance.mAppContext != AppController.getAppContext()) {
            sInstance = new AppRuntime(AppController.getAppContext());
        }
        return sInstance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public Activity getAttachedActivity() {
        return mAttachedActivity != null ? mAttachedActivity.get() : null;
    }

    public boolean isAppRunInBackground() {
        // Before any page has started the count is 0, so the app counts as being in the
        // background.
        return mStartedCount <= 0;
    }

    public boolean isRestart() {
        return mRestart;
    }

    /**
     * 马甲包（非主包名）。
     */
    public boolean isSpecialApp() {
        return !PackageUtil.isPackageRemix(mAppContext);
    }

    /**
     * 低内存设备：礼物资源不加扰、少并发下载。
     */
    public boolean isLowSpecificationDevice() {
        ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service counts as not low-RAM.
        return am != null && am.isLowRamDevice();
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public ImageProvider getImageProvider() {
        return mImageProvider;
    }

    /**
     * 列表内容变化时不做条目动画，只保留移动。
     */
    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Animators of other types are left unchanged.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    public static String getString(int resId, Object... args) {
        return getInstance().getAppContext().getString(resId, args);
    }

    public static boolean isActive(Activity activity) {
        // Null counts as inactive, so isUnActive(null) is true.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isUnActive(Activity activity) {
        return !isActive(activity);
    }

    /**
     * 同一 key 在 windowMs 内再次调用时返回 true。
     */
    public static synchronized boolean isFastCall(String key, long windowMs) {
        long now = System.currentTimeMillis();
        Long last = sLastCallTimes.get(key);
        // A call inside the window returns true without updating the stored time, so the window
        // runs from the last accepted call. With windowMs 500, calls at 0, 300 and 600 give false,
        // true and false.
        if (last != null && now - last < windowMs) {
            return true;
        }
        sLastCallTimes.put(key, now);
        return false;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return fromJson(json, (Type) clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> typeToken) {
        return fromJson(json, typeToken.getType());
    }

    public static <T> T fromJson(String json, Type type) {
        // Gson's syntax and type errors are RuntimeExceptions; they are logged and turned into
        // null, so every caller must handle a null result.
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.e("AppRuntime", "fromJson", e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static void showDialogFragment(FragmentActivity activity, SimpleDialog.Builder builder) {
        showDialogFragment(activity, builder, "dialog");
    }

    public static void showDialogFragment(FragmentActivity activity, SimpleDialog.Builder builder, String tag) {
        // A finishing or destroyed page gets no dialog, and no error is raised.
        if (isUnActive(activity)) {
            return;
        }
        DialogFragment.newInstance(builder).show(activity.getSupportFragmentManager(), tag);
    }

    public static void copyToClipboard(Context context, String text, int toastResId) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        ToastUtils.Short(toastResId);
    }

    /**
     * 透明状态栏下，给 view 加上状态栏高度的上边距。
     */
    public static void addSupportForTransparentStatusBar(View view) {
        if (view != null) {
            // The height is added to the existing padding, so each extra call on the same view
            // pushes its content down by another status-bar height.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + app.ui.keyboard.ScreenUtils.getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    public static void addSupportForTransparentStatusBarMargin(View view) {
        // Views whose layout params are missing or carry no margins are left unchanged.
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Like the padding variant this accumulates on every call, and setLayoutParams makes the
        // view apply the new margin.
        params.topMargin += app.ui.keyboard.ScreenUtils.getStatusBarHeight(view.getContext());
        view.setLayoutParams(params);
    }
}
