/*
 * Screen whose only own code is choosing the activity_adolescent layout; launch() starts it with a
 * plain explicit intent and no extras.
 */
package qsbk.app.remix.ui.adolescent;

import android.content.Context;
import android.content.Intent;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;

/**
 * 青少年模式首页。
 */
public class AdolescentVideoListActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AdolescentVideoListActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_adolescent;
    }
}
