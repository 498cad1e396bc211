/*
 * Tracks soft keyboard open and height for one view and fans each change out to registered
 * SizeNotifierDelegates. init must run first: it stores the view, captures the top system inset
 * through an insets listener, and, when the view's context is an Activity, creates a
 * KeyboardStatusNotifier that reports back through onSizeChanged. Without that notifier, onLayout
 * computes the keyboard height itself from the decor view's visible frame.
 */
package app.ui.keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.List;

import app.common.Logger;

import app.keyboard.KeyboardStatusListener;
import app.keyboard.KeyboardStatusNotifier;

public class SizeNotifierHelper implements KeyboardStatusListener  {

    private static final String TAG = "SizeNotifierHelper";
    private static final boolean DEBUG = true;

    /**
     * Duplicates are kept out by addSizeNotifierDelegate.
     */
    private List<SizeNotifierDelegate> mDelegate = new ArrayList<>();

    /**
     * When set, onLayout does nothing and updates come only through onSizeChanged.
     */
    private KeyboardStatusNotifier mKeyBoardStatusNotifier;

    /** 全屏下的topInset */
    private int mTopInset;

    /**全面屏下的键盘监听需要用到，需要视图与DecorView的差距来获得键盘显示和隐藏的状态*/
    private View mView;
    /**
     * Reused on every layout pass to avoid allocating a Rect each time.
     */
    private Rect mDecorViewVisibleRect = new Rect();

    public void addSizeNotifierDelegate(SizeNotifierDelegate delegate) {
        if (mDelegate.contains(delegate)) {
            return;
        }
        mDelegate.add(delegate);
    }

    public void init(View view) {
        mView = view;
        ViewCompat.setOnApplyWindowInsetsListener(view,(v, insets) -> {
         mTopInset = insets.getSystemWindowInsetTop();
         return insets;
        });
        // Asks for insets right away so mTopInset is filled before the first layout.
        ViewCompat.requestApplyInsets(mView);
        if (view.getContext() instanceof Activity) {
            mKeyBoardStatusNotifier = new KeyboardStatusNotifier((Activity) mView.getContext(),this);
        }
    }

    /**
     * 是否全屏模式
     *
     * @return -是全屏模式
     */
    public boolean isFullScreenMode() {
        // Reads the root view's flags, so init must have run or mView is null.
        return (mView.getRootView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                == View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The layout-based path runs only when no notifier was created, i.e. the context was not
        // an Activity.
        if (mDelegate == null || mKeyBoardStatusNotifier != null) {
            return;
        }
        if (DEBUG) {
            View decorView = mView.getRootView();
            decorView.getWindowVisibleDisplayFrame(mDecorViewVisibleRect);
            int diff            = decorView.getHeight() - mView.getHeight();
            int visibleHeight   = mDecorViewVisibleRect.height();
            int topInsetNeedSub = isFullScreenMode() ? 0 : mTopInset;
            // Example: decor 2340, visible 1300, view 2214 (diff 126), top inset 80 and not
            // full-screen gives 2340 - 1300 - (126 - 80) = 994.
            int keyboardHeight = decorView.getHeight() - mDecorViewVisibleRect.height() - (diff - topInsetNeedSub);

            Logger.i(
                    TAG,
                    "decor view height = " + decorView.getHeight() +"\n"
                            +"decor view visible height = "+visibleHeight+"\n"
                            +"this view height = "+mView.getHeight()+"\n"
                            +"keyboard height = "+keyboardHeight
            );

            for (SizeNotifierDelegate delegate : mDelegate) {
                // More than 200 px counts as open; every layout pass notifies, even when nothing
                // changed.
                delegate.onSizeChanged(keyboardHeight > (200), keyboardHeight);
            }
        }
    }

    @Override
    public void onSizeChanged(boolean keyboardOpen, int keyboardHeight) {
        for (SizeNotifierDelegate notifierDelegate : mDelegate) {
            notifierDelegate.onSizeChanged(keyboardOpen, keyboardHeight);
        }
    }

    public void removeSizeNotifierDelegate(SizeNotifierDelegate delegate) {
        mDelegate.remove(delegate);
    }
}
