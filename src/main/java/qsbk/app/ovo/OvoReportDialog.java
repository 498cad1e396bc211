/*
 * Shows a bottom-anchored dialog of report reasons for a one-to-one match round. Tapping any
 * reason button posts the button's label as the report comment, with the round id and the reported
 * user's origin id and source. Dismissing the dialog cancels any request that is still pending.
 */
package qsbk.app.ovo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import okhttp3.Call;

import http.HttpRequest;

import qsbk.app.core.model.User;
import qsbk.app.core.widget.dialog.BaseDialog;

import app.common.ToastUtils;

import tracker.ClickAgent;

public class OvoReportDialog extends BaseDialog implements View.OnClickListener {
    private long mRoundId;
    private User mUser;
    private Call mRequest;

    public OvoReportDialog(Context context, long roundId, User user){
        super(context);
        mRoundId = roundId;
        mUser = user;
    }

    @Override
    public int getLayoutId() {
        return R.layout.live_ovo_report_dialog;
    }

    @Override
    public void initView() {
        findViewById(R.id.btn_report_1).setOnClickListener(this);
        findViewById(R.id.btn_report_2).setOnClickListener(this);
        findViewById(R.id.btn_report_3).setOnClickListener(this);
        findViewById(R.id.btn_report_4).setOnClickListener(this);
        findViewById(R.id.btn_report_5).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean cancelOutside() {
        return false;
    }

    @Override
    public void onClick(View v) {
        ClickAgent.onClick(v);
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
        } else if (v instanceof Button) {
            // Every clickable view except cancel is assumed to be a Button; its visible label
            // becomes the comment text.
            report((String) ((Button) v).getText());
        }
    }

    private void report(String comment) {
        mRequest = HttpRequest.post("https://live.example/v1/onematch/user/report")
                .lifecycle(this)
                .param("round_id", String.valueOf(mRoundId))
                .param("to_id", mUser != null ? String.valueOf(mUser.getOriginId()) : null)
                .param("to_source", mUser != null ? String.valueOf(mUser.getOrigin()) : null)
                .param("comment", comment)
                .onFinished(() -> {
                    // Runs when the request finishes; it closes the dialog and shows the success
                    // toast.
                    dismiss();
                    ToastUtils.Short(R.string.share_report_success);
                })
                .silent()
                .request();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels an in-flight report so it cannot finish after the dialog is gone; it is null if
        // no reason was tapped.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
