/*
 * Shows the user's noble name and every level's name from NobleManager's cached data, then asks
 * NobleManager for fresh data. Both refreshes share one callback that redraws the whole page from
 * the cache, so either reply updates whatever changed.
 */
package qsbk.app.live.ui.noble;

import android.text.TextUtils;
import android.widget.TextView;

import java.util.Map;

import app.common.AppRuntime;
import app.common.NobleManager;
import http.ResponseCallback;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * 贵族页：当前用户的贵族等级与各等级名称（取自 NobleManager，打开时刷新配置与开通状态）。
 */
public class NobleActivity extends BaseActivity {

    private TextView mCurrent;
    private TextView mLevels;

    @Override
    public int getLayoutId() {
        return R.layout.noble_activity;
    }

    @Override
    public void initView() {
        mCurrent = findViewById(R.id.tv_noble_current);
        mLevels = findViewById(R.id.tv_noble_levels);
    }

    @Override
    public void initData() {
        // Drawing from the cache first keeps the page filled while the two requests are in flight.
        showNoble();
        // One callback serves both requests, and either success redraws everything, so the order
        // in which the replies arrive doesn't matter.
        ResponseCallback refresh = new ResponseCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                showNoble();
            }
        };
        NobleManager.instance().updateNobleInfo(refresh);
        NobleManager.instance().updateNobleStatus(refresh);
    }

    private void showNoble() {
        // A reply can arrive after the page is closing; returning early skips updating its views.
        if (isFinishing()) {
            return;
        }
        User user = AppRuntime.getInstance().getUserInfoProvider().getUser();
        // When nobody is signed in, or the level has no name, name stays empty and the text falls
        // back to noble_none.
        String name = user != null ? NobleManager.instance().getNobleName(user.getNobleLevel()) : null;
        mCurrent.setText(TextUtils.isEmpty(name) ? getString(R.string.noble_none) : name);
        StringBuilder levels = new StringBuilder();
        Map<Long, NobleData> map = NobleManager.instance().getNobleMap();
        // A null map shows no levels. Entries appear in whatever order the map's values() gives.
        if (map != null) {
            for (NobleData data : map.values()) {
                levels.append(data.name).append('\n');
            }
        }
        // Each name is followed by a newline, and trim drops the last one: names A and B give
        // "A\nB\n", which becomes "A\nB".
        mLevels.setText(levels.toString().trim());
    }
}
