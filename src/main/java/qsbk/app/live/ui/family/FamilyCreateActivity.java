/*
 * Shows the blank layout titled for family creation; the base activity takes the content from
 * getLayoutId and sets the title in initView.
 */
package qsbk.app.live.ui.family;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * The family create screen, opened once the server allows the user to create a family.
 */
public class FamilyCreateActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_blank;
    }

    @Override
    public void initView() {
        setTitle(R.string.family_create_title);
    }
}
