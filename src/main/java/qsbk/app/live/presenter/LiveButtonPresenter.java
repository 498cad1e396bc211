/*
 * Runs the clickable controls of a live room: it builds a row of custom buttons from the room's
 * tab list, sends each click to an action chosen by the button's tab type, and runs a lazily built
 * grid menu of options fetched from the server. When a type-139 live message arrives, it sets a
 * red dot on the named button and can float a tip bubble above it. The bubble lives in the
 * activity's large-gift layer, stays invisible until a polling runnable has measured and placed
 * it, and is removed after the message's countdown or when the menu opens. Back presses close the
 * menu first, then the game options.
 */
package qsbk.app.live.presenter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import http.HttpRequest;

import app.stats.StatServiceHelper;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.CustomButton;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.MenuOptionAdapter;
import qsbk.app.live.model.LiveTaskMenuMessage;
import qsbk.app.live.model.MenuOption;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.ui.bag.MarketActivity;
import qsbk.app.live.ui.task.UserTaskActivity;
import qsbk.app.live.widget.CustomButtonView;
import qsbk.app.stream.model.LiveMessage;
import qsbk.app.stream.model.LiveRoom;

import app.common.AppRuntime;
import app.common.ConfigManager;
import app.common.ScreenUtils;

import statistics.LiveStatistics;

import tracker.ClickAgent;

import router.ARouterManager;

/**
 * 直播间点击事件处理Presenter
 */
public class LiveButtonPresenter extends LivePresenter implements View.OnClickListener, MenuOptionAdapter.OnMenuOptionClickListener {
    /**
     * Request code passed to UserTaskActivity when a type-1 (task) menu option is clicked.
     */
    public static final int REQUEST_FOR_TASK = 1111;
    public static final String TAG = "LiveButtonPresenter";

    /**
     * Server options after filtering by addSupportedOptions; the menu adapter holds this same
     * list, so every change must be followed by notifyDataSetChanged.
     */
    private final List<MenuOption> mItems = new ArrayList<>();
    private final List<MenuOption> mGameOptions = new ArrayList<>();
    private MenuOptionAdapter mGameOptionAdapter;
    /**
     * While this is visible, the floating task tip is removed instead of placed, and option clicks
     * and back presses hide it.
     */
    public RecyclerView mGameOptionsContainer;
    /**
     * Stays null until the first doMenu call builds the menu, so every reader checks for null
     * first.
     */
    private View mMenuContainer;
    private MenuOptionAdapter mMenuOptionAdapter;
    public LinearLayout llCustomButtons;
    private RecyclerView mMenuOptionsContainer;
    /**
     * In-menu tip drawn over the punch-in option; doMenu hides it each time the menu opens, and
     * showMenuTip shows it again.
     */
    private View mMenuTaskTips;
    //此控件add到mActivity的mLargeGiftAnimLayout中
    private View mTaskMenuTips;
    //需要显示红点的控件
    private View mTaskTipsTargetView;
    private TextView mTaskTipsTextView;

    /**
     * Fetches the options once without the punch-in tip, so mItems is ready before the menu is
     * ever opened.
     */
    public LiveButtonPresenter(FragmentActivity activity) {
        super(activity);
        llCustomButtons = findViewById(R.id.ll_custom_buttons);
        mGameOptionsContainer = findViewById(R.id.container_g_options);

        requestMenuOptions(false);
    }

    /**
     * 拼装支持的选项，过滤掉不支持的选项
     */
    private int addSupportedOptions(List<MenuOption> options, List<MenuOption> target) {
        // Copies options of type 1 or higher into target and returns the index of the type-1
        // option in target, or -1 if there is none. For example, types [0,1,2] give target [1,2]
        // and return 0. If several are type 1, the last one's index wins. With null options,
        // target is left untouched.
        int punchItem = -1;
        if (options != null) {
            target.clear();

            for (MenuOption option : options) {
                if (option.type >= 1) {
                    if (option.type == 1) {
                        punchItem = target.size();
                    }
                    target.add(option);
                }
            }
        }

        return punchItem;
    }

    /**
     * Runs the action for a custom button's tab type. A login prompt takes priority, and unknown
     * types do nothing.
     */
    private void doCustomBtn(View v) {
        if (mActivity == null || mActivity.forwardIfNotLogin()) {
            return;
        }
        if (v == null) {
            return;
        }
        CustomButtonView btnView = (CustomButtonView) v;
        CustomButton btn = btnView.getBundle();
        if (btn == null) return;
        if ("gift".equals(btn.tabType)) {
            mActivity.showGiftWall();
            // 数据统计
            statGift();
        } else if ("gift_id".equals(btn.tabType)) {
            // Needs an author and a positive gift id that the config can resolve; otherwise the
            // click is ignored without feedback.
            if (mActivity.mLive.author == null || btn.param <= 0) return;
            GiftData gift = ConfigManager.instance().getGiftDataById(btn.param);
            if (gift == null) return;
            mActivity.mGiftSendPresenter.sendGift(gift, 1);
        } else if ("web".equals(btn.tabType)) {
            if (!TextUtils.isEmpty(btn.url)) {
                // A param of 1 selects the full-screen web page; any other value opens the normal
                // one.
                if (1 == btn.param) {
                    FullScreenWebActivity.launch(getActivity(), btn.url);
                } else {
                    WebActivity.launch(getActivity(), btn.url);
                }
            }
        } else if ("share".equals(btn.tabType)) {
            mActivity.doShare();
        } else if ("market".equals(btn.tabType)) {
            MarketActivity.launch(getActivity());
        } else if ("task".equals(btn.tabType)) {
            doMenu();
        } else if ("gift_pay".equals(btn.tabType)) {
            // The pay dialog opens only when the JSON holds both the "r" and "m" keys.
            if (btn.giftPay != null && btn.giftPay.has("r") && btn.giftPay.has("m")) {
                long rid = 306;
                mActivity.mPayPresenter.showNewerSpecialGiftDialog(btn.giftPay.get("r").getAsString(), btn.giftPay.get("m").getAsString(), mActivity.getRoomId(), rid, 1.0F);
            }
        } else if ("decorate".equals(btn.tabType)) {
            // Decorate and PK work only in the push activity; in other activities these buttons do
            // nothing.
            if (mActivity instanceof LivePushActivity) {
                ((LivePushActivity) mActivity).showToolsView();
            }
        } else if ("PK".equals(btn.tabType)) {
            //pk
            if (mActivity instanceof LivePushActivity) {
                ((LivePushActivity) mActivity).doPk();
            }
        } else if ("deeplink".equals(btn.tabType)) {
            String link = btn.url;
            if (!(link == null || link.isEmpty())) {
                if (btn.giftPay != null && btn.giftPay.has("r")) {
                    LiveStatistics.statMobileLiveTabIconClick(btn.giftPay.get("r").getAsString());
                }
                // Links containing "/pay/recharge" use the navigation overload that takes a request code.
                if (link.contains("/pay/recharge")) {
                    // Starting with a request code sends the result back to mActivity under
                    // PayPresenter.REQUEST_PAY.
                    ARouterManager.getInstance().build(Uri.parse(link)).navigation(mActivity, PayPresenter.REQUEST_PAY);
                } else {
                    ARouterManager.getInstance().build(Uri.parse(link)).navigation(mActivity);
                }
            }
        }
    }

    /**
     * Builds the 4-column menu grid over the shared mItems list and shows the tool section. The
     * widget entry is wired only for the anchor.
     */
    private void initMenuOptionsContainer() {
        mMenuContainer = findViewById(R.id.container_menu);
        mMenuTaskTips = findViewById(R.id.menu_task_tips);
        mMenuOptionsContainer = findViewById(R.id.container_menu_options);
        mMenuOptionsContainer.setLayoutManager(new GridLayoutManager(mActivity, 4));
        mMenuOptionAdapter = new MenuOptionAdapter(mActivity, mItems, this);
        mMenuOptionsContainer.setAdapter(mMenuOptionAdapter);
        mMenuOptionsContainer.setItemAnimator(new DefaultItemAnimator());
        mMenuOptionsContainer.setHasFixedSize(true);

        findViewById(R.id.menu_divider).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_tool_title).setVisibility(View.VISIBLE);
        findViewById(R.id.container_menu_tool).setVisibility(View.VISIBLE);
        findViewById(R.id.live_menu_share).setOnClickListener(this);
        View customBtn = getCustomBtn("share");
        // Hides the menu's own share entry when a custom "share" button already exists, so share
        // is not offered twice.
        findViewById(R.id.live_menu_share).setVisibility(customBtn == null ? View.VISIBLE : View.GONE);
        if (isAnchor()) {
            findViewById(R.id.live_menu_widget).setVisibility(View.VISIBLE);
            findViewById(R.id.live_menu_widget).setOnClickListener(this);
        }
    }

    /**
     * Waits for the tip text to be laid out, polling every 100 ms while its width is 0, then
     * places the bubble above the target button. Its right side sits 40dp past the target's left
     * edge, and it is raised 5dp. For example, with the target at x=300, a bubble 200 px wide and
     * 40dp = 120 px, leftMargin is 220.
     */
    private final Runnable mAdjustTaskMenuTipsPosition = new Runnable() {
        @Override
        public void run() {
            // If touch scrolling is in progress, nothing is reposted, so the bubble stays at alpha
            // 0 until the removal runnable fires.
            if (mTaskMenuTips == null || mActivity.mLiveTouchPresenter.isScrolling()) return;
            if (mTaskTipsTextView.getWidth() == 0) {
                postDelayed(this, 100);
            } else {
                if (mGameOptionsContainer.getVisibility() == View.VISIBLE) {
                    removeTaskMenuTips();
                } else {
                    int[] location = new int[2];
                    mTaskTipsTargetView.getLocationOnScreen(location);
                    // 偏移量 5dp
                    int adjustPadding = ScreenUtils.dp2Px(5);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.leftMargin = location[0] - mTaskTipsTextView.getWidth() + ScreenUtils.dp2Px(40);
                    lp.topMargin = location[1] - mTaskTipsTextView.getHeight() - adjustPadding;
                    // Clamps the bubble to the left padding. The arrow's right margin grows by the
                    // same shift, so it still points at the target: a computed -30 with padding 15
                    // gives adjustX 45.
                    if (lp.leftMargin < adjustPadding) {
                        // 调整 arrow 的位置
                        int adjustX = adjustPadding - lp.leftMargin;
                        View arrow = findViewById(R.id.live_task_arrow);
                        if (arrow != null) {
                            ViewGroup.MarginLayoutParams arrowLp = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
                            arrowLp.rightMargin = ScreenUtils.dp2Px(16) + adjustX;
                            arrow.setLayoutParams(arrowLp);
                        }

                        lp.leftMargin = adjustPadding;
                    }
                    mTaskMenuTips.setLayoutParams(lp);
                    // 为了避免显示在默认位置，在现在定位完成以后才显示
                    mTaskMenuTips.setAlpha(1);
                }
            }
        }
    };

    /**
     * Kept as a single instance so the same object that was posted can be cancelled in
     * removeTaskMenuTips.
     */
    private final Runnable mRemoveTaskMenuTipsRunnable = this::removeTaskMenuTips;

    @Override
    public void detachActivity() {
        // Must run before mActivity is cleared, because removal goes through mActivity's
        // large-gift layout.
        removeTaskMenuTips();
        mActivity = null;
    }

    public void dismissMenu() {
        if (isMenuVisible()) {
            mMenuContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the menu, building it on first use. It drops both tips and refetches with showDot
     * true, so the punch-in tip can appear over the fresh grid.
     */
    public void doMenu() {
        if (mMenuContainer == null) {
            initMenuOptionsContainer();
        }
        mMenuContainer.setVisibility(View.VISIBLE);
        mMenuTaskTips.setVisibility(View.GONE);
        ScreenUtils.setNonTransparentNavigationBar(mActivity);
        removeTaskMenuTips();
        requestMenuOptions(true);
    }

    public void doPunchIn() {
        // Opens a web page for each type-2 option, so several pages may be launched.
        if (!mItems.isEmpty()) {
            for (MenuOption option : mItems) {
                if (option.type == 2) {
                    WebActivity.launch(getActivity(), option.addr);
                }
            }
        }
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        boolean hasHandled = false;
        switch (message.getMessageType()) {
            case 139:
                showTaskMenuTips((LiveTaskMenuMessage) message);
                hasHandled = true;
                break;
        }

        return hasHandled;
    }

    /**
     * Returns the first CustomButtonView whose bundle tab type equals type, or null when there is
     * none.
     */
    public View getCustomBtn(String type) {
        View target = null;
        for (int i = 0; i < llCustomButtons.getChildCount(); i++) {
            View child = llCustomButtons.getChildAt(i);
            if (child instanceof CustomButtonView) {
                if (TextUtils.equals(type, ((CustomButtonView) child).getBundle().tabType)) {
                    target = child;
                    break;
                }
            }
        }

        return target;
    }

    public boolean isMenuVisible() {
        return mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        ClickAgent.onClick(v);
        // Registered only in initMenuOptionsContainer, so the menu container exists here. The menu
        // closes before the share or widget action runs.
        mMenuContainer.setVisibility(View.GONE);
        int id = v.getId();
        if (id == R.id.live_menu_widget) {
            mActivity.mLiveWidgetPresenter.doMenuWidget();
        } else if (id == R.id.live_menu_share) {
            mActivity.doShare();
        }
    }

    /**
     * Closes one layer per press, the menu before the game options, and returns true when it
     * consumed the press.
     */
    public boolean onInterceptBackPressed() {
        if (mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE) {
            mMenuContainer.setVisibility(View.GONE);
            return true;
        }

        if (mGameOptionsContainer.getVisibility() == View.VISIBLE) {
            mGameOptionsContainer.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    @Override
    public void onMenuOptionClick(MenuOption option) {
        if (mMenuContainer != null) {
            mMenuContainer.setVisibility(View.GONE);
        }
        mGameOptionsContainer.setVisibility(View.GONE);
        mActivity.setTransparentNavigationBarIfNeed();
        switch (option.type) {
            case 1:
                UserTaskActivity.launch(getActivity(), 1, REQUEST_FOR_TASK);
                break;
            case 2:
                WebActivity.launch(getActivity(), option.addr);
                break;
            case 3:
                FullScreenWebActivity.launch(getActivity(), option.addr);
                break;
        }
    }

    public void removeTaskMenuTips() {
        // Cancels the pending placement and removal before dropping the views, so a late run finds
        // mTaskMenuTips null and exits. It can be called repeatedly.
        removeDelayed(mAdjustTaskMenuTipsPosition);
        removeDelayed(mRemoveTaskMenuTipsRunnable);
        if (mTaskMenuTips != null) {
            mActivity.mLargeGiftAnimLayout.removeView(mTaskMenuTips);
            mTaskMenuTips = null;
            mTaskTipsTargetView = null;
            mTaskTipsTextView = null;
        }
    }

    public void requestMenuOptions(final boolean showDot) {
        // Runs silently for logged-out users. The params lambda reads the current room only when
        // the request is built.
        HttpRequest.get("https://live.service.example/mission/guide/list")
                .lifecycle(mBaseActivity)
                .tag("menu_options")
                .isSilent(!(AppRuntime.getInstance().getUserInfoProvider().isLogin()))
                .params(() -> {
                    Map<String, String> map = new HashMap<>();
                    // After detachActivity, mActivity is null and the request goes out without
                    // room or author params.
                    if (mActivity != null) {
                        map.put("room_id", String.valueOf(mActivity.getRoomId()));
                        CommonVideo liveData = mActivity.mLive;
                        if (liveData != null) {
                            User author = liveData.author;
                            if (author != null) {
                                map.put("mc_uid", String.valueOf(author.getOriginId()));
                                map.put("mc_source", String.valueOf(mActivity.mLive.author.getOrigin()));
                            }
                        }
                    }
                    return map;
                })
                .onSuccessCallback(r -> {
                    List<MenuOption> options = BaseResponseExKt.getListResponse(r, "list", new TypeToken<List<MenuOption>>() {
                    });
                    // Needed because addSupportedOptions leaves the target untouched on a null
                    // list; without this clear, old options would stay.
                    mItems.clear();

                    int punchIndex = addSupportedOptions(options, mItems);
                    if (mMenuOptionAdapter != null) {
                        mMenuOptionAdapter.notifyDataSetChanged();
                    }
                    if (showDot) {
                        showMenuTip(r, punchIndex);
                    }
                }).request();
    }

    private void showMenuTip(BaseResponse r, final int punchIndex) {
        // Shows the tip only if a punch-in option exists, that option wants a dot, and the
        // response reports "unclaimed".
        if (punchIndex >= 0 && (mItems.get(punchIndex).showDot()) && r.getSimpleDataBoolean("unclaimed")) {
            postDelayed(() -> {
                int[] location = new int[2];
                // Posted so the grid has laid out its children. If the item at that position is
                // not attached yet, no tip is shown.
                View view = mMenuOptionsContainer.getChildAt(punchIndex);
                if (view != null) {
                    view.getLocationOnScreen(location);
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mMenuTaskTips.getLayoutParams();
                    lp.leftMargin = location[0] - ScreenUtils.dp2Px(5);
                    // Anchors the tip's bottom to the item's top. For example, a screen height of
                    // 2000 and an item top of 1500 give a bottom margin of 500.
                    lp.bottomMargin = ScreenUtils.getScreenHeight() - location[1];
                    mMenuTaskTips.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void showTaskMenuTips(LiveTaskMenuMessage message) {
        removeTaskMenuTips();
        // The red dot is updated even when no bubble follows, either because the message has no
        // tip text or because the menu is open.
        mTaskTipsTargetView = showCustomBtnRedDot(message.getIconType(), message.getRedDotState() == 1);
        if (mTaskTipsTargetView == null || TextUtils.isEmpty(message.getTaskMenuTips())) {
            return;
        }
        if (mMenuContainer != null && mMenuContainer.getVisibility() == View.VISIBLE) {
            return;
        }
        mTaskMenuTips = LayoutInflater.from(mActivity).inflate(R.layout.live_task_menu_tips, null);
        mTaskTipsTextView = mTaskMenuTips.findViewById(R.id.live_task_tips);
        mTaskTipsTextView.setText(message.getTaskMenuTips());
        mActivity.mLargeGiftAnimLayout.addView(mTaskMenuTips);
        // 先隐藏，定位完成后再显示
        mTaskMenuTips.setAlpha(0);
        postDelayed(mAdjustTaskMenuTipsPosition);
        // Auto-removes the bubble after the message's countdown time.
        postDelayed(mRemoveTaskMenuTipsRunnable, message.getCountDownTime());
    }

    /**
     * @param showRedDot 是否显示红点
     * @return iconType对应的控件
     */
    public View showCustomBtnRedDot(String btnType, boolean showRedDot) {
        View btn = getCustomBtn(btnType);
        if (btn instanceof CustomButtonView) {
            ((CustomButtonView) btn).showRedDot(showRedDot);
        }
        return btn;
    }

    public void showCustomButtons() {
        // Rebuilds the row from scratch on every call, so repeated calls do not duplicate buttons.
        llCustomButtons.removeAllViews();
        LiveRoom room = mActivity.mLiveRoom;
        if (room == null) {
            return;
        }

        List<CustomButton> tabs = room.liveTabs;
        if (tabs == null || tabs.isEmpty()) {
            return;
        }

        int size = ScreenUtils.dp2Px(34);
        int margin = ScreenUtils.dp2Px(10);
        // Reverses a copy of room.liveTabs, so buttons are added in reverse of the stored order on
        // every call.
        tabs = new ArrayList<>(tabs);
        Collections.reverse(tabs);

        for (CustomButton btn : tabs) {
            // Hidden tabs and null entries are skipped; unknown tab types are skipped further
            // down.
            if (btn == null || btn.hide) {
                continue;
            }

            int icon = 0;
            int id = 0;
            if ("gift".equals(btn.tabType)) {
                icon = R.drawable.live_gift_selector_btn;
                id = R.id.live_gift_entry_btn;
            } else if ("gift_id".equals(btn.tabType)
                    || "gift_pay".equals(btn.tabType)
                    || "web".equals(btn.tabType)
                    || "market".equals(btn.tabType)) {
                // Gift, pay, web and market buttons share one background icon; their own look
                // comes from view.show.
                icon = R.drawable.live_bg_btn_comment;
            } else if ("share".equals(btn.tabType)) {
                icon = R.drawable.live_share_selector_btn;
            } else if ("task".equals(btn.tabType)) {
                icon = R.drawable.live_menu;

            } else if ("decorate".equals(btn.tabType)) {
                icon = R.drawable.live_decorate;
            } else if ("PK".equals(btn.tabType)) {
                icon = R.drawable.live_pk;
            } else if ("deeplink".equals(btn.tabType)) {
                // 不使用本地图标
            } else if ("love".equals(btn.tabType)) {
                // "love" adds no button; it only reveals the activity's separate love button, and
                // only in the pull activity.
                if (getActivity() instanceof LivePullActivity) {
                    mActivity.btnLove.setVisibility(View.VISIBLE);
                }
                continue;
            } else {
                continue;
            }

            CustomButtonView view = new CustomButtonView(mActivity);
            // Only the gift button gets a fixed view id; other buttons keep the default.
            if (id != 0) {
                view.setId(id);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = margin;
            llCustomButtons.addView(view, lp);
            view.setOnClickListener(this::doCustomBtn);
            view.show(btn, icon);
        }

        // Reached whenever the tab list is non-empty, even if every tab was hidden or skipped.
        mActivity.mBottomBar.setVisibility(View.VISIBLE);
    }

    private void statGift() {
        // The place label depends on whether the host is the audio room or a video live room.
        StatServiceHelper.onEvent("mobile_gift_page_visit", "gift_place", (mActivity instanceof AudioRoomActivity) ? "语音间" : "直播间");
    }
}
