/*
 * Builds the push page's bottom panel from a list of actions. The caller chains title() and
 * bind(): title hides its header when empty, and bind rebuilds one tappable text item per action.
 * Each tap runs that action's own runnable.
 */
package qsbk.app.live.ui.bottomaction;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import qsbk.app.live.R;
import qsbk.app.live.model.PushBottomAction;

/**
 * The bottom panel of the push page: an optional title over a row of actions.
 */
public class BottomActionsView extends LinearLayout {
    private TextView mTitle;
    private LinearLayout mActions;

    public BottomActionsView(Context context) {
        this(context, null);
    }

    public BottomActionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attaching to this view makes the layout's title and row children of this LinearLayout,
        // so the findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.live_bottom_actions, this, true);
        mTitle = findViewById(R.id.tv_bottom_actions_title);
        mActions = findViewById(R.id.ll_bottom_actions);
    }

    public BottomActionsView title(String title) {
        mTitle.setText(title);
        // An empty or null title hides the header completely, so the action row moves up instead
        // of leaving a blank line.
        mTitle.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        return this;
    }

    public BottomActionsView bind(List<PushBottomAction> actions) {
        // Clearing first makes a second bind replace the old items instead of appending to them;
        // an empty list leaves an empty row, and a null list throws.
        mActions.removeAllViews();
        for (PushBottomAction action : actions) {
            // Inflating against mActions without attaching gives the item that row's layout
            // params, and the item is then added by hand.
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.live_bottom_action_item, mActions, false);
            item.setText(action.title);
            item.setOnClickListener(v -> action.action.run());
            mActions.addView(item);
        }
        return this;
    }
}
