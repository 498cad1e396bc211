/*
 * Full-screen summary shown when the anchor's live ends. The constructor sets the anchor's name,
 * finds the four stat views and wires the confirm button. setLiveData then fills in the numbers,
 * and it can be called again to refresh them.
 */
package qsbk.app.live.widget.live;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import qsbk.app.core.model.User;
import qsbk.app.live.R;

/**
 * Shown when the anchor's live ends: duration, viewers, likes and gifts, and a confirm button
 * handled by the given listener.
 */
public class LivePushEndDialog extends Dialog {
    private final TextView tvDuration;
    private final TextView tvOnline;
    private final TextView tvLikes;
    private final TextView tvGifts;

    public LivePushEndDialog(Activity activity, User anchor, View.OnClickListener listener, long roomId, String streamId) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.live_push_end_dialog);
        // Back and outside taps don't close it, so closing is left to the confirm listener.
        setCancelable(false);
        TextView tvName = findViewById(R.id.tv_end_name);
        // A null anchor leaves the layout's default name text.
        if (anchor != null) {
            tvName.setText(anchor.name);
        }
        tvDuration = findViewById(R.id.tv_end_duration);
        tvOnline = findViewById(R.id.tv_end_online);
        tvLikes = findViewById(R.id.tv_end_likes);
        tvGifts = findViewById(R.id.tv_end_gifts);
        findViewById(R.id.btn_confirm).setOnClickListener(listener);
    }

    /**
     * @param duration the live's length in seconds
     */
    public void setLiveData(long duration, long online, long likes, long gifts) {
        // Hours are not wrapped: 3725 s shows 01:02:05 and 360000 s shows 100:00:00. The US locale
        // keeps the digits ASCII.
        tvDuration.setText(String.format(java.util.Locale.US, "%02d:%02d:%02d", duration / 3600, duration / 60 % 60, duration % 60));
        tvOnline.setText(String.valueOf(online));
        tvLikes.setText(String.valueOf(likes));
        tvGifts.setText(String.valueOf(gifts));
    }
}
