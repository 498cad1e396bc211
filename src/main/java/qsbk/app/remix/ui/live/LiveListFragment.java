/*
 * Builds the main live list tab on top of BaseLiveListFragment. On the first page of each response
 * it adds three things to mData: a banner header, an optional Ovo entry item and a horizontal
 * recommend row. It remembers the row's index so click statistics and the switch-live cache can
 * account for it. Clicks on live items open the room, record a stat and cache the filtered live
 * list for switching between rooms. A visible refresh records a page visit and, once per fragment
 * instance, requests a start-up popup. A guide section highlights an Ovo entry or live item with a
 * NewbieGuide controller and removes it on stop or on click.
 */
package qsbk.app.remix.ui.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.google.gson.reflect.TypeToken;

import app.guide.GuideHelper;
import app.guide.GuideManager;

import ovostat.OvoStatHelper;

import livecache.LiveCache;

import java.util.ArrayList;
import java.util.List;

import http.HttpRequest;

import session.UserSession;

import app.stats.StatServiceHelper;

import org.json.JSONObject;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.widget.BannerView;
import qsbk.app.live.utils.RecyclerViewScrollHelper;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.NewestAdapter;
import qsbk.app.stream.widget.LiveStartUpDialog;

import app.common.AppPrefs;
import app.common.Logger;
import app.common.ScreenUtils;
import app.common.BannerJumper;
import app.common.CollectionUtils;

import app.AccountStatus;

import listmodel.ListItem;

import tracker.ClickAgent;

import livestat.LiveStat;

public class LiveListFragment extends BaseLiveListFragment {
    private static final String TAG = "LiveListFragment";
    public BannerView mBannerView;
    public View mHeaderView;
    /**
     * Cleared on every first-page response and refilled only when the response carries banners; a
     * non-empty list means the header occupies the first RecyclerView child, which the guide
     * offset relies on.
     */
    public final List<Banner> mBanners = new ArrayList<>();
    /**
     * Reflects only the most recent first-page response; the guide checks it to decide whether an
     * Ovo guide can still be shown.
     */
    private boolean mHasOvoEntry;
    /**
     * Index in mData of the recommend row, or -1 when the last first page had none; stat positions
     * and recommend clicks are adjusted around it.
     */
    private int mRcmdListIndex = -1;
    private RecyclerViewScrollHelper mGuideScrollHelper;
    /**
     * Set as soon as the popup request is issued, not on success, so a failed request is not
     * retried by later refreshes.
     */
    private boolean mStartUpWindowShowed = false;

    @Override
    public void initView() {
        // The banner binding and the scroll helper below both use mRecyclerView, so they run after
        // the base initView.
        super.initView();
        initBannerView();
        initRecyclerView();
    }

    @SuppressLint("InflateParams")
    private void initBannerView() {
        // Inflated without a parent; it is attached to the adapter only in addBanner, once banners
        // have arrived.
        mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.live_header_view, null);
        mHeaderView.findViewById(R.id.search_lin).setOnClickListener(v -> {
            ClickAgent.onClick(v);
            AccountStatus.toSearchUser(getActivity());
        });
        mBannerView = mHeaderView.findViewById(R.id.banner_view);
        // 把 mRecyclerView 绑定给 BannerView
        mBannerView.bindRefreshView(mRecyclerView);
        mBannerView.setOnBannerViewItemClickListener((view, banner) -> BannerJumper.handleBannerClickJump(getActivity(), banner));
    }

    private void initRecyclerView() {
        mGuideScrollHelper = new RecyclerViewScrollHelper(mRecyclerView);
    }

    @Override
    public void buildAdapter() {
        super.buildAdapter();
        // Recommend-row clicks report position + 1 as a 1-based slot. The clicked video is then
        // placed into the live list at mRcmdListIndex so that switching rooms follows the
        // on-screen order. With index 4 and ten lives, it becomes element 4. The range check
        // rejects -1 and allows an append when the index equals the list size; a video already in
        // the list is not added twice.
        mAdapter.setOnRcmdItemClickListener((video, position) -> {
            UserSession.toLive(getActivity(), video, "recommendlist", position, 1009, LiveStat.generateLiveClickExtraJson("直播最新推荐", position + 1));
            LiveStat.statLiveClick("直播最新推荐", video, false, position + 1);
            List<CommonVideo> lives = NewestAdapter.filterLives(mData);
            if (mRcmdListIndex >= 0 && mRcmdListIndex <= lives.size() && !lives.contains(video)) {
                lives.add(mRcmdListIndex, video);
            }
            LiveCache.cacheLoadSwitchLives(lives, video, getRequestUrl());
        });
    }

    @Override
    public void clickItem(NewestAdapter.Item item, View view, int position) {
        if (item.isOvoEntryType()) {
            clickOvoEntry();
        }
    }

    @Override
    public void clickItem(Video video, View view, int position) {
        String extraJson = statLiveClick(video, view, position);
        UserSession.toLive(getActivity(), video, getTabIndex(), position, 1009, extraJson);
        // Leaving for a live room removes any Ovo guide overlay that is still showing.
        resetOvoGuide();

        List<CommonVideo> lives = NewestAdapter.filterLives(mData);
        LiveCache.cacheLoadSwitchLives(lives, video, getRequestUrl());
    }

    /**
     * Records the click with the adjusted 1-based position and returns the extra JSON that the
     * live room receives.
     */
    private String statLiveClick(Video video, View view, int position) {
        String origin = getStatLiveOrigin(position);
        int statLivePosition = getStatLivePosition(position);
        LiveStat.statLiveClick(origin, video, isVideoPlaying(view), statLivePosition);
        return LiveStat.generateLiveClickExtraJson(getStatLiveOrigin(statLivePosition), statLivePosition);
    }

    private void clickOvoEntry() {
        FragmentActivity activity = getActivity();
        // Only MainActivity can start the Ovo gender flow; from any other host the click is logged
        // and ignored.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).startOvoDistinguishGender();
            OvoStatHelper.statOvoRoomClick();
        } else {
            Logger.d(TAG, "clickOvoEntry: activity is not instance of MainActivity");
        }
    }

    @Override
    public String getRequestUrl() {
        return "https://api.streamhost.example/v1/live/stream/list";
    }

    @Override
    public String getTabIndex() {
        return "livelist";
    }

    @Override
    public String getStatLiveOrigin(int position) {
        return "直播列表";
    }

    @Override
    public int getStatLivePosition(int position) {
        // The position first becomes 1-based only when there is neither a header view nor banners.
        // It is then reduced by one when it lies past the recommend row, so the row is not counted
        // as a live item. Example: with a header and mRcmdListIndex 4, position 6 reports 5 and
        // position 3 reports 3.
        position = (mHeaderView == null && mBanners.isEmpty()) ? position + 1 : position;
        return (mRcmdListIndex != -1 && position > mRcmdListIndex) ? position - 1 : position;
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        // The page-visit stat and the popup request run only when the tab is visible; the base
        // refresh always runs.
        if (isVisibleToUser()) {
            statLivePagerVisit();
            requestStartUpWindow();
        }
    }

    private void requestStartUpWindow() {
        if (mStartUpWindowShowed) return;
        HttpRequest.url("https://live.streamhost.example/v1/startup/popupWindow")
                .tag("start_up_window")
                .silent()
                .onSuccess(object -> {
                    JSONObject popupObj = object.optJSONObject("popupwindow");
                    if (popupObj != null) {
                        String popupUrl = popupObj.optString("popup_url");
                        // The popup shows only if the URL is non-empty, the tab is still visible
                        // when the response arrives, and both the live and the Ovo guides are
                        // already done, so it never appears alongside a guide.
                        if (!TextUtils.isEmpty(popupUrl) && isVisibleToUser() && GuideManager.isLiveAndOvoGuided(getContext())) {
                            new LiveStartUpDialog(getActivity(), popupUrl).show();
                        }
                    }
                    String openScreenPics = object.optString("openScreenPics");
                    if (!TextUtils.isEmpty(openScreenPics)) {
                        // The open-screen value is stored as the raw string, independently of
                        // whether a popup was shown.
                        AppPrefs.INSTANCE.setOpenScreen(openScreenPics);
                    }
                }).request();
        mStartUpWindowShowed = true;
    }

    private void statLivePagerVisit() {
        // The home-visit event is sent only for logged-in users whose rcmd-follow preference is
        // off.
        if (!AppPrefs.INSTANCE.getRcmdFollow() && UserSession.get().isLogin()) {
            StatServiceHelper.onEvent("mobile_home_page_visit");
        }
    }

    @Override
    public void addExtraData(BaseResponse response) {
        // Extras are added only on page 1, in this order. The Ovo entry is inserted before the
        // recommend row is placed, so the size check in addRecommends counts it.
        if (mPage == 1) {
            addBanner(response);
            addOvoEntry(response);
            addRecommends(response);
        }
    }

    private void addBanner(BaseResponse response) {
        if (response == null) {
            Logger.d(TAG, "addBanner: data is null, return");
            return;
        }

        // Cleared before the checks, so a response without banners leaves mBanners empty for the
        // position and guide offset logic.
        mBanners.clear();

        List<Banner> responseBanners = BaseResponseExKt.getListResponse(response, "banners", new TypeToken<List<Banner>>() {
        });
        if (responseBanners == null || responseBanners.isEmpty()) {
            Logger.d(TAG, "addBanner: banners is null or empty, return");
            return;
        }

        mBanners.addAll(responseBanners);
        mBannerView.handleBanner(mBanners);
        // The header is attached only when at least one banner exists.
        mAdapter.setHeaderView(mHeaderView);
    }

    private void addOvoEntry(BaseResponse response) {
        if (response == null) {
            Logger.d(TAG, "addOvoEntry: data is null, return");
            return;
        }

        OvoEntry ovoEntry = BaseResponseExKt.getResponse(response, "ovo_enter", new TypeToken<OvoEntry>() {
        });
        mHasOvoEntry = ovoEntry != null;
        if (!mHasOvoEntry) {
            Logger.d(TAG, "addOvoEntry: OvoEntry is null");
            return;
        }

        // Inserted at the index the server sends; an index larger than mData.size() makes List.add
        // throw.
        mData.add(ovoEntry.index, NewestAdapter.wrapOvoEntry(ovoEntry));
    }

    private void addRecommends(BaseResponse response) {
        if (response == null) {
            Logger.d(TAG, "addRecommends: data is null, return");
            return;
        }

        List<Video> recommends = BaseResponseExKt.getListResponse(response, "hot_newanchor", new TypeToken<List<Video>>() {
        });
        if (recommends == null || recommends.isEmpty()) {
            Logger.d(TAG, "addRecommends: recommends is null or empty, and return");
            mRcmdListIndex = -1;
            return;
        }

        // A row is placed only when mData already has more than four items. With five items it
        // becomes element 4, the fifth entry; with four items there is no row and the index stays
        // -1.
        if (4 < mData.size()) {
            mRcmdListIndex = 4;
            mData.add(4, NewestAdapter.wrapListItem(new ListItem(6, recommends)));
        } else {
            mRcmdListIndex = -1;
        }
    }

    @Override
    public void statHorizontalListVisit(NewestAdapter.Item item, RecyclerView childRecyclerView) {
        // Only recommend rows reset their visibility tracking and report which of their items are
        // visible.
        if (item.isRcmdLiveType()) {
            mAdapter.resetRcmdList(false);
            mAdapter.statRcmdLiveVisible(childRecyclerView, item.getListItem());
        }
    }

    // Runs only the base refresh, without the page-visit stat and the start-up window request.
    public void superForceRefreshIfNeed() {
        super.forceRefreshIfNeed();
    }

    @Override
    public String getTitle() {
        return getString(R.string.grid_pager_live);
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop() called");
        // Any Ovo guide overlay is removed whenever the fragment stops.
        resetOvoGuide();
    }

// ----------------------   Guide   ----------------------

    @Deprecated
    private Controller mGuideLiveController;
    @Deprecated
    private Controller mGuideOvoController;

    private Runnable mGuideScrollToTopRunnable;
    private Runnable mGuideRunnable;

    /**
     * Runs a chain of checks: it returns early when both guides are done, when only the Ovo guide
     * is pending but no Ovo entry exists, when an overlay is already active, or when there is no
     * list or data. Otherwise it scrolls to the top after 100 ms and, 400 ms later, finds an
     * anchor and shows the guide.
     */
    private void guideLiveOrOvo() {
        Context context = getContext();
        if (GuideManager.isLiveAndOvoGuided(context)) {
            resetOvoGuide();
            resetLiveGuide();
            Logger.d(TAG, "guideLiveOrOvo: Ovo and List had guided, return");
            return;
        }

        if (GuideManager.isLiveGuided(context) && !GuideManager.isOvoGuided(context) && !mHasOvoEntry) {
            Logger.e(TAG, "guideLiveOrOvo: Ovo is not guide, and has not OvoEntry, return");
            return;
        }

        // Only one guide overlay may exist at a time; the controllers stay non-null until the
        // reset methods clear them.
        if (mGuideOvoController != null || mGuideLiveController != null) {
            Logger.d(TAG, "guideLiveOrOvo: Controllers is not null, return");
            return;
        }

        if (mRecyclerView == null || CollectionUtils.isNullOrEmpty(mData)) {
            Logger.d(TAG, "guideLiveOrOvo: mRecyclerView is null or mData is empty, return");
            return;
        }

        if (mGuideScrollToTopRunnable == null) {
            mGuideScrollToTopRunnable = () -> {
                // Child 0 is the banner header when banners exist, so list items start at child 1.
                int offset = CollectionUtils.isNotNullAndEmpty(mBanners) ? 1 : 0;
                int count = mRecyclerView.getChildCount();
                // At least one list child must be laid out after the header; otherwise there is
                // nothing to anchor to.
                if (offset > count - 1) {
                    Logger.e(TAG, "guildScrollToTop: offset(%d) > count(%d) - 1, and return", offset, count);
                    return;
                }

                mGuideScrollHelper.scrollToPosition(0);
                if (mGuideRunnable == null) {
                    mGuideRunnable = () -> {
                        if (isVisibleToUser()) {
                            Pair<Boolean, View> anchorViewPair = findGuideAnchorView(context, offset, count);
                            if (anchorViewPair != null) {
                                guideLiveOrOvo(anchorViewPair.first, anchorViewPair.second);
                            } else {
                                Logger.e(TAG, "guildScrollToTop: anchorViewPair is null, and return");
                            }
                        }
                    };
                }
                // Removing before posting means repeated calls leave a single pending anchor
                // lookup.
                mRecyclerView.removeCallbacks(mGuideRunnable);
                mRecyclerView.postDelayed(mGuideRunnable, 400);
            };
        }
        // Same debounce for the scroll step: only the last call within 100 ms runs.
        mRecyclerView.removeCallbacks(mGuideScrollToTopRunnable);
        mRecyclerView.postDelayed(mGuideScrollToTopRunnable, 100);
    }

    @Deprecated
    private Pair<Boolean, View> findGuideAnchorView(Context context, int offset, int count) {
        boolean isOvoEntry = false;

        NewestAdapter.Item item;
        View anchorView = null;

        if (!GuideManager.isOvoGuided(context)) {
            // Only the first two data items are searched, bounded by the number of laid-out
            // children. The child index is shifted by the header offset, so data item i maps to
            // child offset + i.
            for (int i = 0; i < Math.min(2, count); ++i) {
                item = CollectionUtils.get(mData, i);
                if (item != null && item.isOvoEntryType()) {
                    isOvoEntry = true;
                    anchorView = mRecyclerView.getChildAt(offset + i);
                    break;
                }
            }
        }

        // Falls back to the first live item, and only while the live guide is still pending and no
        // Ovo anchor was found.
        if (anchorView == null && !GuideManager.isLiveGuided(context)) {
            for (int i = 0; i < Math.min(2, count); ++i) {
                item = CollectionUtils.get(mData, i);
                if (item != null && item.isLiveTypeUncertainly()) {
                    isOvoEntry = false;
                    anchorView = mRecyclerView.getChildAt(offset + i);
                    break;
                }
            }
        }

        if (anchorView == null) {
            return null;
        }

        // The anchor is given focus before the overlay is drawn over it.
        anchorView.setFocusable(true);
        anchorView.setFocusableInTouchMode(true);
        anchorView.requestFocus();
        return new Pair<>(isOvoEntry, anchorView);
    }

    @Deprecated
    private void guideLiveOrOvo(boolean isOvoEntry, View anchorView) {
        int padding = ScreenUtils.dp2Px(2);

        int actualWidth = anchorView.getWidth();
        // The guide layout is 34 dp wider than the anchor, leaving room on both sides of the
        // highlight.
        int paddedWidth = actualWidth + ScreenUtils.dp2Px(34); // with padding

        int actualHeight = anchorView.getHeight();
        int space = ScreenUtils.dp2Px(180);
        int guideHeight = ScreenUtils.dp2Px(142);

        int bubbleHeight = ScreenUtils.dp2Px(52);
        // Left margin of the bubble image, meant to center it on the anchor. Example: an anchor
        // 300 px wide and a guideHeight of 142 px give a margin of 79 px.
        int bubbleOffset = (actualWidth - guideHeight) / 2;

        int radius = ScreenUtils.dp2Px(10);

        HighlightOptions highlightOptions = new HighlightOptions.Builder()
                .setRelativeGuide(new com.app.hubert.guide.model.RelativeGuide(R.layout.guide_live, Gravity.BOTTOM, -actualHeight - bubbleHeight - padding) {
                    @Override
                    public void onLayoutInflated(View view, Controller controller) {
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        params.width = paddedWidth;
                        view.setLayoutParams(params);

                        ImageView guideBubble = view.findViewById(R.id.live_guide_iv_bubble);
                        guideBubble.setImageResource(isOvoEntry ? R.drawable.ic_guide_ovo : R.drawable.ic_guide_live);
                        FrameLayout.LayoutParams bubbleParams = (FrameLayout.LayoutParams) guideBubble.getLayoutParams();
                        bubbleParams.leftMargin = bubbleOffset;
                        guideBubble.setLayoutParams(bubbleParams);
                    }
                })
                .setOnHighlightDrewListener((canvas, rectF) -> GuideHelper.drawHighlight(canvas, rectF, radius, padding))
                .setOnClickListener(v -> {
                    ClickAgent.onClick(v);
                    if (isOvoEntry) {
                        GuideManager.setOvoGuided(getContext());
                        dismissOvoGuide();
                        GuideHelper.statOvoGuide("enter");
                    } else {
                        GuideManager.setLiveGuided(getContext());
                        resetLiveGuide();
                        GuideHelper.statLiveRoomGuide("enter");
                    }
                    anchorView.performClick();
                })
                .isFetchLocationEveryTime(true)
                .build();

        GuidePage page = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.ROUND_RECTANGLE, radius, highlightOptions)
                .setEverywhereCancelable(false);

        Activity activity = getActivity();
        Controller controller = com.app.hubert.guide.NewbieGuide.with(this)
                .setLabel(isOvoEntry ? "guide_ovo" : "guide_live")
                .alwaysShow(true)
                .anchor(activity.getWindow().getDecorView())
                .addGuidePage(page)
                .show();

        // The stored controller blocks further overlays through the check in guideLiveOrOvo and
        // lets the reset methods remove this one.
        if (isOvoEntry) {
            mGuideOvoController = controller;
            GuideHelper.statOvoGuide("show");
        } else {
            mGuideLiveController = controller;
            GuideHelper.statLiveRoomGuide("show");
        }
    }

    @Deprecated
    private void resetLiveGuide() {
        // The field is cleared only when remove succeeds; a thrown exception is swallowed and
        // leaves the controller set.
        if (mGuideLiveController != null) {
            try {
                mGuideLiveController.remove();
                mGuideLiveController = null;
                Logger.d(TAG, "resetLiveGuide() called");
            } catch (Exception ignore) {
            }
        }
    }

    @Deprecated
    private void resetOvoGuide() {
        // Unlike dismissOvoGuide, this also clears the reference, which lets a later
        // guideLiveOrOvo call show a new overlay.
        if (mGuideOvoController != null) {
            dismissOvoGuide();
            mGuideOvoController = null;
            Logger.d(TAG, "resetOvoGuide() called");
        }
    }

    @Deprecated
    private void dismissOvoGuide() {
        try {
            if (mGuideOvoController != null) {
                mGuideOvoController.remove();
            }
        } catch (Exception ignored) {
        }
    }

}
