/*
 * RecyclerView adapter over a caller-owned list of Item wrappers, with an optional header at
 * position 0 that shifts every item by one. Live items bind cover, title, visitors and video.
 * Recommendation rows get a horizontal RecyclerView with an inner RcmdAdapter and are reported to
 * OnHorizontalListBindListener, while 1v1 entries only get the click listener. isFullSpan tells a
 * grid which cells span the row, and statRcmdLiveVisible logs each recommended live once until
 * resetRcmdList.
 */
package qsbk.app.remix.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.stats.StatServiceHelper;
import listmodel.ListItem;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.stream.widget.player.AutoPlayVideoView;

/**
 * 直播列表：可选的头部、直播（两列）、1v1 入口与横向推荐行（整行）。
 */
public class NewestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view types double as Item.type, so getItemViewType returns an item's own type.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LIVE = 1;
    private static final int TYPE_OVO_ENTRY = 2;
    private static final int TYPE_LIST = 3;

    /**
     * 列表中的一项：直播、1v1 入口或横向子列表
     */
    public static class Item {
        private final int type;
        private final Video video;
        private final OvoEntry ovoEntry;
        private final ListItem listItem;

        private Item(int type, Video video, OvoEntry ovoEntry, ListItem listItem) {
            this.type = type;
            this.video = video;
            this.ovoEntry = ovoEntry;
            this.listItem = listItem;
        }

        public boolean isOvoEntryType() {
            return type == TYPE_OVO_ENTRY;
        }

        public boolean isRcmdLiveType() {
            return type == TYPE_LIST && listItem != null && listItem.type == 6;
        }

        public boolean isLiveTypeUncertainly() {
            return type == TYPE_LIVE;
        }

        public Video getVideo() {
            return video;
        }

        public ListItem getListItem() {
            return listItem;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(Item item, View view, int position);
    }

    public interface OnRcmdItemClickListener {
        void onRcmdItemClick(Video video, int position);
    }

    public interface OnHorizontalListBindListener {
        void onBind(Item item, RecyclerView recyclerView);
    }

    /**
     * Held by reference, not copied: changes the caller makes must be followed by the matching
     * notify call.
     */
    private final List<Item> mData;
    private View mHeaderView;
    private OnItemClickListener mOnItemClickListener;
    private OnRcmdItemClickListener mOnRcmdItemClickListener;
    private OnHorizontalListBindListener mOnHorizontalListBindListener;
    /**
     * Ids of recommended lives already logged, shared by every row, so a live appearing in two
     * rows is logged once.
     */
    private final Set<Long> mStatedRcmdLiveIds = new HashSet<>();

    public NewestAdapter(List<Item> data) {
        mData = data;
    }

    public static Item wrapLive(Video video) {
        return new Item(TYPE_LIVE, video, null, null);
    }

    public static Item wrapOvoEntry(OvoEntry ovoEntry) {
        return new Item(TYPE_OVO_ENTRY, null, ovoEntry, null);
    }

    public static Item wrapListItem(ListItem listItem) {
        return new Item(TYPE_LIST, null, null, listItem);
    }

    /**
     * 列表中的直播（不含推荐行里的）
     */
    public static List<CommonVideo> filterLives(List<Item> items) {
        // A null list gives an empty result; the order follows the items.
        List<CommonVideo> lives = new ArrayList<>();
        if (items != null) {
            for (Item item : items) {
                if (item.isLiveTypeUncertainly()) {
                    lives.add(item.video);
                }
            }
        }
        return lives;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnRcmdItemClickListener(OnRcmdItemClickListener listener) {
        mOnRcmdItemClickListener = listener;
    }

    public void setOnHorizontalListBindListener(OnHorizontalListBindListener listener) {
        mOnHorizontalListBindListener = listener;
    }

    public void setHeaderView(View headerView) {
        // Only a real change notifies; setting null removes the header and shifts every item up by
        // one position.
        if (mHeaderView != headerView) {
            mHeaderView = headerView;
            notifyDataSetChanged();
        }
    }

    public boolean isFullSpan(int position) {
        // Everything except a live cell, including the header, takes the full row.
        return getItemViewType(position) != TYPE_LIVE;
    }

    /**
     * 重新统计推荐行的曝光，scrollToStart 时推荐行回到开头
     */
    public void resetRcmdList(boolean scrollToStart) {
        // Clearing the set lets every visible recommended live be logged again.
        mStatedRcmdLiveIds.clear();
    }

    /**
     * 推荐行中露出的直播各统计一次
     */
    public void statRcmdLiveVisible(RecyclerView recyclerView, ListItem listItem) {
        if (recyclerView == null || listItem == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // findFirstVisibleItemPosition returns NO_POSITION (-1) for an empty row, hence the floor
        // at 0. last is capped to the list's end, and when it is -1 the loop does not run.
        int first = Math.max(0, layoutManager.findFirstVisibleItemPosition());
        int last = Math.min(listItem.list.size() - 1, layoutManager.findLastVisibleItemPosition());
        for (int i = first; i <= last; i++) {
            Video video = listItem.list.get(i);
            // Set.add returns false for an id already logged, so each live id is logged once until
            // resetRcmdList.
            if (mStatedRcmdLiveIds.add(video.id)) {
                StatServiceHelper.onEvent("live_recommend_show", "live_id", video.id);
            }
        }
    }

    private int getHeaderCount() {
        return mHeaderView != null ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return mData.size() + getHeaderCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return TYPE_HEADER;
        }
        // Positions after the header are shifted back; for example, with a header, position 3
        // reads mData index 2.
        return mData.get(position - getHeaderCount()).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        if (viewType == TYPE_HEADER) {
            // The single header view may still sit in a previous parent, and a View that has a
            // parent cannot be added to another, so it is detached first.
            if (mHeaderView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
            }
            view = mHeaderView;
        } else if (viewType == TYPE_OVO_ENTRY) {
            view = inflater.inflate(R.layout.item_ovo_entry, parent, false);
        } else if (viewType == TYPE_LIST) {
            view = inflater.inflate(R.layout.item_rcmd_row, parent, false);
            RecyclerView row = view.findViewById(R.id.rcmd_list);
            // statRcmdLiveVisible needs this LinearLayoutManager to find the visible items.
            row.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        } else {
            view = inflater.inflate(R.layout.item_live, parent, false);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            return;
        }
        Item item = mData.get(position - getHeaderCount());
        // The position is read at click time, since items may have moved after binding. Clicks
        // during a layout change give NO_POSITION and are ignored, and pos counts the header.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                mOnItemClickListener.onItemClick(item, v, pos);
            }
        });
        if (type == TYPE_LIVE) {
            bindLive(holder.itemView, item.video);
        } else if (type == TYPE_LIST) {
            RecyclerView row = holder.itemView.findViewById(R.id.rcmd_list);
            // A new RcmdAdapter per bind points a recycled row at this item's lives; the bind
            // listener is called afterwards, so it sees the new adapter.
            row.setAdapter(new RcmdAdapter(item.listItem.list));
            if (mOnHorizontalListBindListener != null) {
                mOnHorizontalListBindListener.onBind(item, row);
            }
        }
    }

    private static void bindLive(View view, Video video) {
        // The title falls back from content to the author's name to an empty string; the cover is
        // set only for a non-empty url.
        SimpleDraweeView cover = view.findViewById(R.id.live_cover);
        if (!TextUtils.isEmpty(video.picUrl)) {
            cover.setImageURI(video.picUrl);
        }
        ((TextView) view.findViewById(R.id.live_title)).setText(!TextUtils.isEmpty(video.content) ? video.content
                : video.author != null ? video.author.name : "");
        ((TextView) view.findViewById(R.id.live_visitors)).setText(video.getVisitorsCountStr());
        AutoPlayVideoView videoView = view.findViewById(R.id.live_video);
        // findViewById returns null for layouts without live_video, which skips the video.
        if (videoView != null) {
            videoView.setVideoPath(video.getVideoUrl());
        }
    }

    /**
     * Inner, not static, so clicks reach the outer mOnRcmdItemClickListener, which is read at
     * click time so a listener set later still applies.
     */
    private class RcmdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Video> mLives;

        RcmdAdapter(List<Video> lives) {
            mLives = lives;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rcmd_live, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Video video = mLives.get(position);
            bindLive(holder.itemView, video);
            holder.itemView.setOnClickListener(v -> {
                int pos = holder.getAdapterPosition();
                if (mOnRcmdItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    // The video is looked up by the click-time position.
                    mOnRcmdItemClickListener.onRcmdItemClick(mLives.get(pos), pos);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mLives.size();
        }
    }
}
