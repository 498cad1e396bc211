/*
 * Feeds share items into an AdapterView. Each row shows the item's icon, its title only when
 * showTitle was set, and its selected state. Rows are reused through convertView. A tap reports
 * the row's index to the listener rather than the item, so the caller maps the index back into the
 * list it passed in. The adapter only reads each item's selected flag on getView and never changes
 * it.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import entity.ShareItem;
import qsbk.app.live.R;

/**
 * The share platforms of the start form; a chosen item is drawn selected.
 */
public class ShareAdapter extends BaseAdapter {

    public interface OnShareItemClickListener {
        void onShareItemClicked(int index);
    }

    private final Activity mActivity;
    private final ArrayList<ShareItem> mItems;
    private final boolean mShowTitle;
    private final OnShareItemClickListener mListener;

    public ShareAdapter(Activity activity, ArrayList<ShareItem> items, boolean showTitle, OnShareItemClickListener listener) {
        mActivity = activity;
        mItems = items;
        mShowTitle = showTitle;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the owning view asks for no rows.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ShareItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old icon, title, visibility, selection and listener, so every
        // one of them is set again below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mActivity).inflate(R.layout.live_share_item, parent, false);
        ShareItem item = getItem(position);
        ImageView ivIcon = view.findViewById(R.id.iv_share_icon);
        TextView tvTitle = view.findViewById(R.id.tv_share_title);
        ivIcon.setImageResource(item.iconRes);
        tvTitle.setText(item.title);
        // GONE rather than INVISIBLE, so an icon-only row takes no space for the title.
        tvTitle.setVisibility(mShowTitle ? View.VISIBLE : View.GONE);
        view.setSelected(item.selected);
        // The listener is replaced on every bind so the captured position matches what the row now
        // shows; with a null listener, taps do nothing.
        view.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onShareItemClicked(position);
            }
        });
        return view;
    }
}
