package qsbk.app.remix.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import app.AccountManager;
import app.AccountStatus;

import tracker.ClickAgent;

public class LiveEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AccountManager.getInstance().isLogin()) {
            AccountStatus.toLogin(this, 1001);
        } else {
            AccountStatus.toStartLive(this);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                AccountStatus.toStartLive(this);
            }
            finish();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        ClickAgent.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
