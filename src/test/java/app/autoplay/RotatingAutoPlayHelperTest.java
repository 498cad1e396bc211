/*
 * Builds a two-column RecyclerView of four AutoPlayVideoView items in which only odd positions get
 * a video path. It then checks that RotatingAutoPlayHelper, given the view id, finds and starts a
 * playable view on resume, returns the same view across repeated target searches, and stops it on
 * pause.
 */
package app.autoplay;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.remix.AppHost;
import qsbk.app.stream.widget.player.AutoPlayVideoView;

/** H7: the rotating helper plays only items with a video path and keeps the one it played while it stays in view. */
@RunWith(RobolectricTestRunner.class)
public class RotatingAutoPlayHelperTest {

    /**
     * The helper looks up the player in each item by this id, so every item view gets it in
     * onCreateViewHolder.
     */
    private static final int VIDEO_ID = 0x7f0a7777;

    @Test
    public void playsAnItemWithAPathAndKeepsIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                AutoPlayVideoView view = new AutoPlayVideoView(activity);
                view.setId(VIDEO_ID);
                // The fixed 100 by 100 size lets all four items lay out inside the activity
                // window.
                view.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // only odd items have a video
                ((AutoPlayVideoView) holder.itemView).setVideoPath(position % 2 == 1 ? "https://v.example/" + position + ".mp4" : null);
            }

            @Override
            public int getItemCount() {
                return 4;
            }
        });
        activity.setContentView(recyclerView);
        RotatingAutoPlayHelper helper = new RotatingAutoPlayHelper(VIDEO_ID);
        helper.attachToRecyclerView(recyclerView);
        helper.onResume();
        // Running the looper for 600 ms lets layout and any posted play request finish before
        // mPlayerView is read.
        AppHost.run(600);

        AutoPlayVideoView playing = helper.mPlayerView;
        assertNotNull(playing);
        assertTrue(playing.hasSetVideoPath() && playing.isPlaying());
        // While the played item stays in view, each new search must keep that view rather than
        // move to the other item with a path.
        for (int i = 0; i < 5; i++) {
            helper.autoPlayTargetVideo();
            assertSame(playing, helper.mPlayerView);
        }
        helper.onPause();
        assertFalse(playing.isPlaying());
    }
}
