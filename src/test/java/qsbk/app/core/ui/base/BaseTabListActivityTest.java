/*
 * Drives a login-gated BaseTabListActivity subclass through Robolectric lifecycle calls to check
 * when it loads its list. While signed out, the list shows its empty-view text and is disabled,
 * and nothing loads. After sign-in, a resume loads only if the list is empty. A change of
 * signed-in user drops the previous user's rows before reloading, and a tab tap on an emptied list
 * loads again. AccountManager is a process-wide singleton, so it is reset both before and after
 * each test.
 */
package qsbk.app.core.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.AccountManager;
import qsbk.app.core.model.User;

/** H6: the tab list activity base loads when resumed and empty, behind its login gate, and clears for another user. */
@RunWith(RobolectricTestRunner.class)
public class BaseTabListActivityTest {

    /** A list page that needs login; each load answers one row for the user signed in. */
    public static class Page extends BaseTabListActivity<String> {
        /**
         * Counts loader calls; the test compares it to tell a fresh load from a kept list.
         */
        int mLoads;

        @Override
        public void initView() {
            super.initView();
            // The adapter reads straight from the refresh view's own data list, so rows the loader
            // appends show without a separate copy.
            mRefreshRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                    };
                }

                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(mRefreshRecyclerView.getData().get(position));
                }

                @Override
                public int getItemCount() {
                    return mRefreshRecyclerView.getData().size();
                }
            });
            // Each load appends one row tagged with the current user id and reports completion
            // synchronously through onLoaded(page, false), so the assertions right after a resume
            // already see the row.
            mRefreshRecyclerView.setLoader(page -> {
                mLoads++;
                mRefreshRecyclerView.getData().add("row of " + AccountManager.getInstance().getUserId());
                mRefreshRecyclerView.onLoaded(page, false);
            });
        }

        @Override
        public boolean checkUserLogin() {
            // Returning true puts the page behind the login gate, which produces the disabled,
            // signed-out state checked first in the test.
            return true;
        }
    }

    @Before
    public void setUp() {
        AccountManager.getInstance().setToken("");
        AccountManager.getInstance().setUser(null);
    }

    @After
    public void tearDown() {
        // the account is process-wide: leave the session signed out
        AccountManager.getInstance().setToken("");
        AccountManager.getInstance().setUser(null);
    }

    /**
     * The user is cleared before the token and the new user are set, so every sign-in passes
     * through a signed-out state first.
     */
    private static void signIn(long id) {
        User user = new User();
        user.originId = id;
        AccountManager.getInstance().setUser(null);
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(user);
    }

    @Test
    public void loadsWhenResumedAndEmptyAndClearsForAnotherUser() {
        ActivityController<Page> controller = Robolectric.buildActivity(Page.class).setup();
        Page page = controller.get();
        // setup() runs create, start and resume while signed out, so the gate blocks any load.
        assertEquals(0, page.mLoads);
        assertEquals("暂未登录", page.mRefreshRecyclerView.getEmptyView().getText().toString());
        assertFalse(page.mRefreshRecyclerView.isEnabled());

        signIn(10001);
        // The first resume after sign-in finds the list empty and loads once.
        controller.pause().resume();
        assertEquals(1, page.mLoads);
        assertEquals("row of 10001", page.mRefreshRecyclerView.getData().get(0));
        // not empty: a resume keeps the list
        controller.pause().resume();
        assertEquals(1, page.mLoads);

        signIn(10002);
        controller.pause().resume();
        assertEquals(2, page.mLoads);
        // A size of 1 shows the rows of user 10001 were cleared before user 10002's load, not kept
        // alongside them.
        assertEquals(1, page.mRefreshRecyclerView.getData().size());
        assertEquals("row of 10002", page.mRefreshRecyclerView.getData().get(0));
        // a tab tap on an empty list at the top loads again
        page.clearData();
        page.onTabClick();
        assertEquals(3, page.mLoads);
        // Once a signed-in load has run, the list is enabled again.
        assertTrue(page.mRefreshRecyclerView.isEnabled());
    }
}
