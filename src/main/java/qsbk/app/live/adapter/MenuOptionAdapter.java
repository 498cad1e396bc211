/*
 * Shows a list of MenuOption entries in a RecyclerView, one centred TextView per entry built in
 * code without a layout file. The list and listener are kept as given. Binding reads the entry at
 * the position and wires a tap on the row to the listener with that entry.
 */
package qsbk.app.live.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.live.model.MenuOption;

/**
 * The room menu's entries, each a title that tells the listener when tapped.
 */
public class MenuOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnMenuOptionClickListener {
        void onMenuOptionClick(MenuOption option);
    }

    private final Context mContext;
    private final List<MenuOption> mItems;
    private final OnMenuOptionClickListener mListener;

    public MenuOptionAdapter(Context context, List<MenuOption> items, OnMenuOptionClickListener listener) {
        mContext = context;
        mItems = items;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row has the same view type. setPadding takes pixels, so this is 24 px above and
        // below the title.
        TextView view = new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the TextView.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuOption option = mItems.get(position);
        ((TextView) holder.itemView).setText(option.title);
        // The listener is set again on every bind, so a recycled row reports the entry it now
        // shows. The listener must not be null, as the tap calls it without a check.
        holder.itemView.setOnClickListener(v -> mListener.onMenuOptionClick(option));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
