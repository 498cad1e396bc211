/*
 * Builds a vertical panel button in code: icon, white title, light grey description and a dot,
 * stacked and centred. The view's selected state and the title colour change together in change().
 * The dot's visibility is switched apart from selection by pointChange(). The dot starts hidden.
 */
package qsbk.app.stream.bytedance.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A button of the beauty panel: icon, title and description, highlighted when selected, with a
 * dot while its node is in use.
 */
public class ButtonView extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mDesc;
    private final TextView mPoint;

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The children are added in this order, so the icon sits on top and the dot at the bottom.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mDesc = new TextView(context);
        mPoint = new TextView(context);
        mPoint.setText("•");
        mTitle.setTextColor(Color.WHITE);
        mDesc.setTextColor(Color.LTGRAY);
        mPoint.setTextColor(Color.WHITE);
        addView(mIcon);
        addView(mTitle);
        addView(mDesc);
        addView(mPoint);
        // The dot starts hidden, so a new button shows no dot until pointChange(true) is called.
        pointChange(false);
    }

    public void setIcon(int icon) {
        mIcon.setImageResource(icon);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setDesc(String desc) {
        mDesc.setText(desc);
    }

    /**
     * Sets the view's selected state and the title colour in one call, so callers need not keep
     * the two in step: yellow when selected, white otherwise.
     */
    public void change(boolean selected) {
        setSelected(selected);
        mTitle.setTextColor(selected ? Color.YELLOW : Color.WHITE);
    }

    public void pointChange(boolean dot) {
        // INVISIBLE rather than GONE keeps the dot's space, so the button's height does not change
        // when the dot appears or goes.
        mPoint.setVisibility(dot ? VISIBLE : INVISIBLE);
    }
}
