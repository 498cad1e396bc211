/*
 * Gift grid adapter over a caller-owned list. A tap or giftCheckAndScrollTo runs click, which
 * keeps at most one gift selected, rebinds every cell and tells the listener. Scrolling only works
 * after attachRecyclerView has been called.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.live.widget.gift.GiftItemView;

/**
 * 礼物格子：点击选中或取消选中一个礼物。
 */
public class GiftBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnGiftItemClickListener {
        void onGiftItemClick(int position, GiftData giftData);
    }

    private final Context mContext;
    /**
     * Stored as given, so the caller's list is the adapter's data; binding casts every item to
     * GiftData.
     */
    private final List<Object> mItems;
    private OnGiftItemClickListener mListener;
    private RecyclerView mRecyclerView;

    public GiftBoxAdapter(Context context, List<Object> items) {
        mContext = context;
        mItems = items;
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        mListener = listener;
    }

    public void setGiftType(int giftType) {
        // every gift type shows in the same grid
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * 选中礼物（已选中则不变）并滚动到它所在位置；null 或不在列表中时不处理。
     */
    public void giftCheckAndScrollTo(GiftData giftData) {
        int position = mItems.indexOf(giftData);
        if (giftData == null || position < 0) {
            return;
        }
        // Only clicks an unselected gift, so this method never deselects one.
        if (!giftData.selected) {
            click(position, giftData);
        }
        // Without an attached RecyclerView, the selection still changes but nothing scrolls.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(position);
        }
    }

    private void click(int position, GiftData giftData) {
        for (Object item : mItems) {
            // Other items are cleared first, which keeps at most one gift selected.
            if (item != giftData && item instanceof GiftData) {
                ((GiftData) item).selected = false;
            }
        }
        // This is a toggle: tapping B while A is selected leaves only B selected, and tapping B
        // again leaves none selected, with the listener seeing selected as false.
        giftData.selected = !giftData.selected;
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onGiftItemClick(position, giftData);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        GiftItemView view = new GiftItemView(mContext);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GiftData giftData = (GiftData) mItems.get(position);
        ((GiftItemView) holder.itemView).setItemData(giftData);
        // The position is read at tap time, so inserts made after binding do not shift the
        // reported index.
        holder.itemView.setOnClickListener(v -> click(holder.getAdapterPosition(), giftData));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
