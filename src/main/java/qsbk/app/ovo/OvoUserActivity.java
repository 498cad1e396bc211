/*
 * Caller's call screen. initView adds hang-up and report on top of the base presenter setup.
 * initData reads the Ovo extra, shows the anchor's name, avatar and price, then runs the call
 * check. Only a successful check starts the mic connection; a failed one toasts the failure
 * message and closes the screen.
 */
package qsbk.app.ovo;

import android.view.SurfaceView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.User;

import app.common.ToastUtils;

/**
 * Call screen of the user who calls an anchor: the call check, then the mic connection to the
 * anchor of the "data" extra.
 */
@Route(path = "/ovo/detail")
public class OvoUserActivity extends OvoBaseActivity {

    private User mAnchor;
    private long mRoundId;

    @Override
    public int getLayoutId() {
        return R.layout.live_ovo_user_activity;
    }

    /**
     * True while the call to the anchor is being connected.
     */
    public boolean isOnMicConnecting() {
        // Delegates to the presenter the base class creates, so it needs initView to have run.
        return mMicPresenter.isMicConnecting();
    }

    @Override
    public void initView() {
        super.initView();
        findViewById(R.id.live_ovo_aty_hang_up).setOnClickListener(v -> {
            // The mic connection is closed before the screen finishes.
            mMicPresenter.closeMicConnect();
            finish();
        });
        // Reads mRoundId and mAnchor at click time, so the report carries the round id set by the
        // call check, or 0 before it.
        findViewById(R.id.live_ovo_aty_report).setOnClickListener(v -> new OvoReportDialog(this, mRoundId, mAnchor).show());
    }

    @Override
    public void initData() {
        Ovo data = (Ovo) getIntent().getSerializableExtra("data");
        // opened without a call (no anchor): nothing to check or connect
        if (data == null) {
            return;
        }
        mAnchor = data.author;
        ((TextView) findViewById(R.id.live_ovo_aty_name)).setText(mAnchor.getName());
        ((SimpleDraweeView) findViewById(R.id.live_ovo_aty_avatar)).setImageURI(mAnchor.getAvatar());
        ((TextView) findViewById(R.id.live_ovo_aty_price)).setText(getString(R.string.live_ovo_price, data.price));
        OvoHelper.ovoCallValidReqBuilder(this, mAnchor)
                .onSuccess(room -> {
                    // optLong gives 0 when the response has no room_id.
                    mRoundId = room.optLong("room_id");
                    mMicPresenter.doMicConnect(mAnchor.getOriginIdStr(), mAnchor.level, mAnchor.getGender());
                    // once connected the anchor's video takes the full window
                    if (mMicPresenter.isMicConnecting()) {
                        mMicPresenter.setupRemoteVideo(new SurfaceView(this));
                    }
                })
                .onFailed((code, msg) -> {
                    ToastUtils.Short(msg);
                    finish();
                })
                .request();
    }
}
