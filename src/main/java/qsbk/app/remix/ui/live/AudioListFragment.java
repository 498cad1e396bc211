/*
 * Live list tab for audio rooms that gives the base list its endpoint, the request tag and stat
 * origin "audiolist", and its tab title from resources.
 */
package qsbk.app.remix.ui.live;

import qsbk.app.remix.R;

/**
 * 语音直播列表。
 */
public class AudioListFragment extends BaseLiveListFragment {

    @Override
    public String getRequestUrl() {
        return "https://api.streamhost.example/v1/live/stream/audio_list";
    }

    @Override
    public String getTabIndex() {
        return "audiolist";
    }

    @Override
    public String getTitle() {
        return getString(R.string.grid_pager_audio);
    }
}
