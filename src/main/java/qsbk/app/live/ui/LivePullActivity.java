package qsbk.app.live.ui;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * 观众看直播的页面；离开时 mShowOverlay 为 true 则以悬浮窗继续播放。
 */
@Route(path = "/live/detail")
public class LivePullActivity extends BaseActivity {

    public boolean mShowOverlay;
    public CommonVideo mLive;
    public int mVideoWidth;
    public int mVideoHeight;
    private String mLiveRoomServerIp;

    @Override
    public int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    public String getLiveRoomServerIp() {
        return mLiveRoomServerIp;
    }
}
