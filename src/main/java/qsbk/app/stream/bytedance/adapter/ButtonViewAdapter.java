/*
 * Shows a list of ButtonItemData as ButtonView rows, marking the selected row and the rows that
 * carry a progress point, both read from maps the caller supplies. The selection map is keyed by
 * the current type, and the progress map by node id or by type. Only setItemList rebinds the list;
 * setSelectMap, setProgressMap and setType just store their values, so the change shows on the
 * next bind. A click first passes through the optional availability checker, then reaches the
 * listener.
 */
package qsbk.app.stream.bytedance.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

import qsbk.app.stream.R;
import qsbk.app.stream.bytedance.ByteDanceRenderPresenter;
import qsbk.app.stream.bytedance.view.ButtonView;

import model.ButtonItemData;
import app.common.MapUtils;

public class ButtonViewAdapter extends RecyclerView.Adapter<ButtonViewAdapter.ViewHolder> {
    private final ButtonItemClickListener mListener;
    private List<ButtonItemData> mItemList;
    /**
     * Maps a type to its selected value, which onBindViewHolder compares with both a row's node id
     * and its position.
     */
    private Map<Integer, Integer> mSelectMap;
    /**
     * Maps a node id or a type to a progress value; any value above zero shows the point on a row.
     */
    private Map<Integer, Float> mProgressMap;
    private int mType;

    private ByteDanceRenderPresenter.AvailableChecker mCheckAvailableCallback;

    public ButtonViewAdapter(List<ButtonItemData> itemList, ButtonItemClickListener listener) {
        mItemList = itemList;
        mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    public void setCheckAvailableCallback(ByteDanceRenderPresenter.AvailableChecker callback) {
        mCheckAvailableCallback = callback;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItemList(List<ButtonItemData> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    public void setProgressMap(Map<Integer, Float> progressMap) {
        mProgressMap = progressMap;
    }

    public void setSelectMap(Map<Integer, Integer> selectMap) {
        mSelectMap = selectMap;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ButtonItemData buttonItemData = mItemList.get(position);
        holder.bv.setIcon(buttonItemData.getIcon());
        holder.bv.setTitle(buttonItemData.getTitle());
        holder.bv.setDesc(buttonItemData.getDesc());
        // A row is selected when the value stored for mType equals its node id or its position.
        // With mType 3 and the map {3: 5}, the row whose node id is 5 and the row at position 5
        // are both marked. A missing key reads as 0.
        holder.bv.change(mSelectMap != null &&
                (MapUtils.get(mSelectMap, mType, 0) == buttonItemData.getNode().getId() ||
                        MapUtils.get(mSelectMap, mType, 0) == position));
        holder.bv.pointChange(mProgressMap != null &&
                (MapUtils.get(mProgressMap, buttonItemData.getNode().getId(), 0f) > 0 ||
                        MapUtils.get(mProgressMap, mType, 0f) > 0f));
        holder.itemView.setOnClickListener(v -> {
            // When the checker rejects the row's node id, the click is dropped and the listener is
            // not called.
            if (mCheckAvailableCallback != null &&
                    !mCheckAvailableCallback.checkAvailable(buttonItemData.getNode().getId())) {
                return;
            }
            mListener.onItemClick(buttonItemData, position);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button_item, parent, false));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ButtonView bv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.bv = (ButtonView) itemView;
        }
    }

    public interface ButtonItemClickListener {
        void onItemClick(ButtonItemData item, int position);
    }
}
