/*
 * Room chat list adapter. add keeps only messages that textOf can render and appends them. Each
 * bind renders the text again in a white TextView, sized and faded by the list-wide rate and
 * alpha. Changing either value rebinds every row.
 */
package qsbk.app.live.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.common.AppRuntime;
import app.common.ConfigManager;
import qsbk.app.core.model.GiftData;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.stream.model.LiveCommonMessage;
import qsbk.app.stream.model.LiveGiftMessage;
import qsbk.app.stream.model.LiveGiftMessageContent;
import qsbk.app.stream.model.LiveMessage;
import qsbk.app.stream.model.LiveSystemMessage;

/**
 * The room's message list, one line per message that has something to show, with a text size
 * rate and an alpha for the whole list.
 */
public class LiveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final float TEXT_SIZE_SP = 14f;

    private final List<LiveMessage> mMessages = new ArrayList<>();
    /**
     * Multiplies the base 14 sp; a value of 1 keeps the base size.
     */
    private float mFontSizeRate = 1f;
    private float mAlpha = 1f;

    public void add(LiveMessage message) {
        // Filtered here, so every stored message had a line of text when it was added.
        if (textOf(message) == null) {
            return;
        }
        mMessages.add(message);
        // Always appended at the end, so only the new row is inserted.
        notifyItemInserted(mMessages.size() - 1);
    }

    /**
     * The line as a person reads it: a comment, a text or a system notice as its text, a gift as the
     * sender and the gift's name from the config, an enter or a like as the sender and a phrase;
     * null for a message with nothing to show (an online count, a sender without a name, a gift the
     * config lacks).
     */
    private static String textOf(LiveMessage message) {
        // These three types show their content even without a sender name, because this check
        // comes before the name check.
        if (message instanceof LiveCommentMessage || message instanceof LiveCommonMessage || message instanceof LiveSystemMessage) {
            return message.getContent();
        } else if (message.getUserName() == null) {
            return null;
        } else if (message instanceof LiveEnterMessage) {
            return AppRuntime.getString(R.string.live_message_enter, message.getUserName());
        } else if (message instanceof LiveLoveMessage) {
            return AppRuntime.getString(R.string.live_message_love, message.getUserName());
        } else if (message instanceof LiveGiftMessage) {
            LiveGiftMessageContent content = ((LiveGiftMessage) message).content;
            // Any step can be missing: no content, no gift, or a gift id the config does not know
            // all give null.
            GiftData gift = content != null && content.gift != null ? ConfigManager.instance().getGiftDataById(content.gift.id) : null;
            return gift != null ? AppRuntime.getString(R.string.live_message_gift, message.getUserName(), gift.giftName) : null;
        }
        // Any other type falls through to null and so is never added.
        return null;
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
        // The text is worked out again on every bind, so it follows the config as it stands at
        // that time.
        view.setText(textOf(mMessages.get(position)));
        // For example, a rate of 1.5 gives 14 × 1.5 = 21 sp.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP * mFontSizeRate);
        // Set on each row rather than on the list view, so rows bound later also get it whenever
        // notifyDataSetChanged reruns binding.
        view.setAlpha(mAlpha);
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }
}
