/*
 * Centered text view that stays hidden until show() gives it text, used as a list's empty, failure
 * or login notice. Taps go to whatever EmptyClickListener is set at that moment, so the listener
 * can be set, swapped or left null at any time.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import session.UserSession;

/**
 * 列表为空、加载失败或未登录时的占位文字，点击交给 EmptyClickListener。
 */
public class EmptyPlaceholderView extends TextView {

    public interface EmptyClickListener {
        void onEmptyClick(View view);
    }

    private EmptyClickListener mEmptyClickListener;

    public EmptyPlaceholderView(Context context) {
        this(context, null);
    }

    public EmptyPlaceholderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#999999"));
        // Hidden from the start; only show() makes it visible.
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (mEmptyClickListener != null) {
                mEmptyClickListener.onEmptyClick(v);
            }
        });
    }

    public void setEmptyClickListener(EmptyClickListener listener) {
        mEmptyClickListener = listener;
    }

    public void show(CharSequence text) {
        setText(text);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 未登录时显示 text 并返回 true
     */
    public boolean showIfUserNotLogin(String text, Activity activity) {
        // Returns false without touching visibility when logged in, so a notice shown earlier
        // stays on screen.
        if (UserSession.get().isLogin()) {
            return false;
        }
        show(text);
        return true;
    }
}
