package qsbk.app.core.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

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

    private KProgressHUD mSavingDialog;

    public abstract int getLayoutId();

    public void initData() {
    }

    public void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        isOnResume = false;
        super.onPause();
    }

    @Override
    public void onBackPressed() {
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

    public Activity getActivity() {
        return this;
    }

    public void setGone(int viewId, boolean gone) {
        View view = findViewById(viewId);
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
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
        ProgressHudHelper.hide(mSavingDialog);
        mSavingDialog = null;
    }
}
