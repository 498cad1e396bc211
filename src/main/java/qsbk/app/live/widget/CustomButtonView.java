/*
 * Builds one bottom-bar button in code from a Fresco image view and a square red dot. show()
 * records the CustomButton so getBundle can return it, and it chooses between a local resource and
 * the button's remote icon. showRedDot only toggles the dot.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.CustomButton;

/**
 * A button of the room's bottom bar: a local icon, or the button's remote icon when none is
 * given, and a red dot.
 */
public class CustomButtonView extends FrameLayout {
    private final SimpleDraweeView mIcon;
    private final View mRedDot;
    /**
     * The CustomButton last passed to show; null until show runs.
     */
    private CustomButton mBundle;

    public CustomButtonView(Context context) {
        super(context);
        mIcon = new SimpleDraweeView(context);
        addView(mIcon, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRedDot = new View(context);
        mRedDot.setBackgroundColor(0xFFFF3B30);
        mRedDot.setVisibility(GONE);
        // 8dp converted to pixels: on a density of 3 the dot is 24×24 px.
        int dot = (int) (8 * context.getResources().getDisplayMetrics().density);
        // Added after the icon, so the dot draws above it in the top-end corner.
        addView(mRedDot, new LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
    }

    public CustomButton getBundle() {
        return mBundle;
    }

    /**
     * @param iconRes the local icon, 0 for the button's remote icon
     */
    public void show(CustomButton button, int iconRes) {
        mBundle = button;
        // Any non-zero resource wins. Only iconRes 0 loads button.icon through Fresco.
        if (iconRes != 0) {
            mIcon.setActualImageResource(iconRes);
        } else {
            mIcon.setImageURI(button.icon);
        }
    }

    public void showRedDot(boolean show) {
        mRedDot.setVisibility(show ? VISIBLE : GONE);
    }
}
