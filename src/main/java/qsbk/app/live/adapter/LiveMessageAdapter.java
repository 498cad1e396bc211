package qsbk.app.live.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.stream.model.LiveMessage;

/**
 * The room's message list, one line per message, with a text size rate and an alpha for the
 * whole list.
 */
public class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final float TEXT_SIZE_SP = 14f;

    private final List<LiveMessage> mMessages = new ArrayList<>();
    private float mFontSizeRate = 1f;
    private float mAlpha = 1f;

    public void add(LiveMessage message) {
        mMessages.add(message);
        notifyItemInserted(mMessages.size() - 1);
    }

    public void setFontSizeRate(float rate) {
        mFontSizeRate = rate;
        notifyDataSetChanged();
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setTextColor(Color.WHITE);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(String.valueOf(mMessages.get(position).getLiveMessageContent()));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP * mFontSizeRate);
        view.setAlpha(mAlpha);
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }
}
