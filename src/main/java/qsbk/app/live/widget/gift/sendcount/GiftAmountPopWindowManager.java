/*
 * Pops up a vertical list of fixed gift amounts. Tapping one reports it to the listener and closes
 * the popup. The caller builds it with of(), sets the listener, then calls show each time the list
 * should appear.
 */
package qsbk.app.live.widget.gift.sendcount;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * 选择一次送出礼物的数量。
 */
public class GiftAmountPopWindowManager {

    public interface OnSelectedListener {
        void onSelected(int amount);
    }

    /**
     * The choices, listed top to bottom in this order.
     */
    static final int[] AMOUNTS = {1, 10, 66, 99, 520};

    private OnSelectedListener mListener;
    private PopupWindow mPopupWindow;

    public static GiftAmountPopWindowManager of(View owner) {
        return new GiftAmountPopWindowManager();
    }

    public GiftAmountPopWindowManager setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 在 anchor 上方弹出数量列表，点一个数量即回调并关闭。
     */
    public void show(FragmentActivity activity, View anchor, ViewGroup container, int anchorHeight) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (int amount : AMOUNTS) {
            TextView item = new TextView(activity);
            item.setText(String.valueOf(amount));
            item.setPadding(24, 12, 24, 12);
            // Each item's lambda captures its own amount from the loop.
            item.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSelected(amount);
                }
                // mPopupWindow is assigned below, before the list can be tapped, so it is set
                // whenever this runs.
                mPopupWindow.dismiss();
            });
            list.addView(item);
        }
        // Created as focusable, so the popup takes input focus while it is shown.
        mPopupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With BOTTOM gravity the y offset counts up from the container's bottom: anchorHeight 300
        // and an anchor top of 100 put the list 200 px above the bottom, at the end edge.
        mPopupWindow.showAtLocation(container, Gravity.BOTTOM | Gravity.END, 0, anchorHeight - anchor.getTop());
    }
}
