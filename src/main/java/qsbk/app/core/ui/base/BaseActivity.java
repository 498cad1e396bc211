/*
 * Fixes the setup order for every screen: the transparent status bar flags are applied before the
 * layout is set. It tracks resume state in isOnResume and, on back, first sends a task-root screen
 * to the main screen. It owns at most one progress dialog, which showSavingDialog replaces and
 * hideSavingDialog clears.
 */
package qsbk.app.core.ui.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

import app.common.ProgressHudHelper;

/**
 * 页面基类：onCreate 中依次 setContentView(getLayoutId())、initView()、initData()。
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 页面处于 resume 状态
     */
    public boolean isOnResume;

    /**
     * The dialog currently shown, or null. Each show hides the previous one first, so two calls in
     * a row don't leave the first dialog up.
     */
    private KProgressHUD mSavingDialog;

    public abstract int getLayoutId();

    public void initData() {
    }

    public void initView() {
    }

    /**
     * 为 true 时页面内容延伸到透明的状态栏下
     */
    public boolean isStatusBarTransparent() {
        return false;
    }

    /**
     * 有标题栏时显示返回
     */
    public void setUp() {
        // Does nothing when the theme provides no action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done before setContentView, so the layout is laid out under the status bar from the
        // start. LAYOUT_STABLE keeps the insets steady when system bars change.
        if (isStatusBarTransparent()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(getLayoutId());
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnResume = true;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause, so code run during the pause already sees the page as not
        // resumed.
        isOnResume = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Runs before super, so LaunchConfigManager.navToMain is asked to open the main screen
        // while this one is finishing. When this activity is not the task root, it does nothing.
        finishNavigateWhenIsTaskRoot();
        super.onBackPressed();
    }

    /**
     * 作为任务栈根页面被关闭时，先进入首页。
     */
    public void finishNavigateWhenIsTaskRoot() {
        if (isTaskRoot()) {
            app.LaunchConfigManager.navToMain(this);
        }
    }

    public FragmentActivity getActivity() {
        return this;
    }

    /**
     * Shows the view when visible is true, else leaves it out (GONE), as BaseFragment.setGone.
     */
    public void setGone(int viewId, boolean visible) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        // Posted on the decor view, so the runnable runs on the UI thread. It is skipped if the
        // activity is finishing by the time the delay ends.
        getWindow().getDecorView().postDelayed(() -> {
            if (!isFinishing()) {
                runnable.run();
            }
        }, delay);
    }

    public void showSavingDialog() {
        hideSavingDialog();
        mSavingDialog = ProgressHudHelper.show(this);
    }

    public void showSavingDialog(@StringRes int resId) {
        hideSavingDialog();
        mSavingDialog = ProgressHudHelper.show(this, getString(resId));
    }

    public void hideSavingDialog() {
        // The field is cleared whatever hide did, so the next show starts from no dialog.
        ProgressHudHelper.hide(mSavingDialog);
        mSavingDialog = null;
    }
}
