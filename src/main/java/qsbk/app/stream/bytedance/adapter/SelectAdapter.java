/*
 * Base adapter that tracks one selected position and, on a change, rebinds both the previous and
 * the new row so each row's selected look updates.
 */
package qsbk.app.stream.bytedance.adapter;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SelectAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public int mSelect;

    public int getSelect() {
        return mSelect;
    }

    public void setSelect(int select) {
        if (mSelect != select) {
            int beforeSelect = mSelect;
            mSelect = select;
            notifyItemChanged(beforeSelect);
            notifyItemChanged(mSelect);
        }
    }
}
