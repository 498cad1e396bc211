/*
 * Robolectric tests of two models: which url a Video hands out for playback, and how a
 * RedEnvelopeEntrance turns screen fractions into FrameLayout pixels. The first test sets the
 * active network through the ConnectivityManager shadow, so each getVideoUrl call reads whichever
 * network was set last, and whether a local copy of the full video exists. The same test then
 * checks the count strings and that equality ignores the fields it set.
 */
package qsbk.app.remix.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import app.remix.VideoFiles;

/** F2 models: the video url a feed plays and the red-envelope entrance layout. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Test
    public void compressedUrlOnMobileDataUnlessTheVideoIsSaved() throws Exception {
        Video video = new Video(1);
        video.videoUrl = "https://static.example/1.mp4";
        video.compressedVideoUrl = "https://static.example/1_small.mp4";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(video.videoUrl, video.getVideoUrl());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(video.compressedVideoUrl, video.getVideoUrl());

        // The mobile network set above stays active, so creating the file VideoFiles maps the full
        // url to is what makes the full url win again.
        File local = VideoFiles.getLocalVideoFile(video.videoUrl);
        local.getParentFile().mkdirs();
        local.createNewFile();
        assertEquals(video.videoUrl, video.getVideoUrl());

        video.visitorsCount = 12_345;
        // A worked case: 12,345 visitors gives "1.2万" (12345 / 10000 = 1.23, one decimal kept).
        // 1,250 votes gives "1.3k" (1.25 rounds up).
        assertEquals("1.2万", video.getVisitorsCountStr());
        video.voteCount = 1_250;
        assertEquals("1.3k", video.getVoteCount());
        // The urls and counts set above take no part in equality: a bare Video with the same id is
        // expected to be equal.
        assertEquals(new Video(1), video);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void entranceSizesFollowTheScreen() {
        RedEnvelopeEntrance entrance = new RedEnvelopeEntrance();
        entrance.width = 0.5f;
        entrance.ratio = 2f;
        entrance.top = -1f;
        // With the w400dp-h800dp qualifier and Robolectric's default mdpi density, dp equal px. A
        // width of 0.5 gives 0.5 × 400 = 200, and a ratio of 2 gives a height of 200 / 2 = 100.
        FrameLayout.LayoutParams params = entrance.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        // With a negative top, the expected margins are 12 on the right and 120 on top.
        assertEquals(12, params.rightMargin);
        assertEquals(120, params.topMargin);
    }
}
