/*
 * Screen whose only own code is choosing the activity_chat_list layout.
 */
package qsbk.app.remix.ui.message;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;

/**
 * 消息（会话）列表页。
 */
public class ChatListActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_list;
    }
}
