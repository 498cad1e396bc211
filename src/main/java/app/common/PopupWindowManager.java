/*
 * Keeps one app-wide popup behind a lazily created singleton. Callers first call makePopupWindow
 * to build and store the popup, then a showLocationWithAnimation overload to show it below an
 * anchor. Showing before making fails on the null field. The popup field is cleared both by
 * dismiss and by the popup's own dismiss listener, so each show needs a fresh make.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow
 */
public class PopupWindowManager {
    private PopupWindow mPopupWindow;
    private DismissCallback mListener;

    private PopupWindowManager() {
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile PopupWindowManager instance;

    public static PopupWindowManager getInstance() {
        if (instance==null) {
            synchronized (PopupWindowManager.class) {
                if (instance==null) {
                    instance = new PopupWindowManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the field even when nothing is showing. Any error thrown while dismissing is only
     * printed.
     */
    public void dismiss(){
        if(isShowing()){
            try {
                mPopupWindow.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        mPopupWindow = null;
    }
    
    public boolean isShowing(){
        return !(mPopupWindow==null) && mPopupWindow.isShowing();
    }

    public PopupWindowManager makePopupWindow(Context context, int width, int height, View contentView, int bgColor) {
        // Replaces any earlier popup without dismissing it.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        mPopupWindow = new PopupWindow(context);
        ColorDrawable dw = new ColorDrawable(bgColor);
        mPopupWindow.setBackgroundDrawable(dw);
        mPopupWindow.setWidth(width);
        mPopupWindow.setHeight(height);
        mPopupWindow.setContentView(contentView);
        // Focusable together with outside-touchable lets a touch outside the popup close it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        return instance;
    }

    /**
     * Only one callback is kept, and it stays across later popups until it is replaced.
     */
    public void setOnDismissListener(DismissCallback onDismissListener){
        this.mListener = onDismissListener;
    }
    
    public PopupWindow showLocationWithAnimation(final Activity activity, View anchorView, int x, int y,  int aniResId) {
        return showLocationWithAnimation(activity, anchorView, x, y, aniResId, false);
    }

    public PopupWindow showLocationWithAnimation(final Activity activity, View anchorView, int x, int y,  int aniResId, final boolean dim) {
        mPopupWindow.setAnimationStyle(aniResId);
        if(dim){
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Dims the whole activity window to alpha 0.8. The dismiss listener restores 1.0 using
            // the same dim flag.
            lp.alpha = 0.8f;
            window.setAttributes(lp);
        }

        mPopupWindow.showAsDropDown(anchorView, x, y);

        // Set after showing, this listener runs on every dismissal, including outside touches. It
        // undoes the dimming and then calls the stored callback.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(dim){
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.alpha = 1.0f;
                    window.setAttributes(lp);
                }
                if (mListener != null) {
                    mListener.dismiss();
                }
                // However it closed, the popup and its activity are let go.
                mPopupWindow = null;
            }
        });
        return mPopupWindow;
    }
    
    public interface DismissCallback {
        void dismiss();
    }
}
