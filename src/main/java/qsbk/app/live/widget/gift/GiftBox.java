/*
 * Base gift panel: the subclass supplies the layout, and the constructor wires the count view, the
 * optional send button and an optional paged gift grid. Grid taps set mCurrentGift, and sending
 * passes it to OnGiftSendListener with the count parsed from the count view. As a LifecycleOwner
 * it lets requests such as the balance request follow its visibility and attachment.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.common.ConfigManager;
import app.common.NumberUtils;
import http.HttpRequest;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.GiftData;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;

/**
 * 礼物面板：礼物格子、送出数量与余额。show() 时为 RESUMED，hide() 后为 CREATED，离开窗口后 DESTROYED。
 */
public abstract class GiftBox extends FrameLayout implements LifecycleOwner, GiftBoxAdapter.OnGiftItemClickListener {

    /**
     * Owned by this view and driven only by the constructor, show, hide and onDetachedFromWindow.
     */
    private final LifecycleRegistry mLifecycle = new LifecycleRegistry(this);
    protected TextView mSendCountTv;
    protected TextView mBalanceTv;
    protected RecyclerView mRecyclerView;
    /**
     * Null means nothing is selected, and then sending does nothing; only onGiftItemClick changes
     * it.
     */
    protected GiftData mCurrentGift;
    private OnGiftSendListener mOnGiftSendListener;

    /**
     * 送出选中的礼物：直播间发到房间，私聊发到会话。
     */
    public interface OnGiftSendListener {
        void onGiftSend(GiftData gift, int count);
    }

    public GiftBox(Context context) {
        this(context, null);
    }

    public GiftBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView runs inside the constructor, before any subclass field initializer, so
        // overrides must not rely on subclass fields being set.
        initView(context);
        // The panel starts hidden-equivalent, and only show moves it to RESUMED.
        mLifecycle.markState(Lifecycle.State.CREATED);
    }

    public abstract int getLayoutId();

    public void initView(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        // tv_send_count is used without a null check, so every layout must contain it; the send
        // button and the grid are optional.
        mSendCountTv = findViewById(R.id.tv_send_count);
        mBalanceTv = findViewById(R.id.tv_balance);
        mRecyclerView = findViewById(R.id.recycler_view);
        // 直播间点数量送出；私聊面板的数量另有选择，由送出按钮送出
        mSendCountTv.setOnClickListener(v -> sendCurrentGift());
        View sendBtn = findViewById(R.id.tv_send_gift);
        if (sendBtn != null) {
            sendBtn.setOnClickListener(v -> sendCurrentGift());
        }
        if (mRecyclerView != null) {
            // The gift list is read from the config once, at construction, so later config changes
            // don't reach this adapter.
            GiftBoxAdapter adapter = new GiftBoxAdapter(context, getAllGifts());
            adapter.setOnGiftItemClickListener(this);
            // 2 rows by 4 columns, laid out horizontally, gives 8 gifts per page.
            mRecyclerView.setLayoutManager(new GridPagerLayoutManager(2, 4, 1));
            mRecyclerView.setAdapter(adapter);
            adapter.attachRecyclerView(mRecyclerView);
        }
    }

    // 配置中的全部礼物，按 id 排序
    private List<Object> getAllGifts() {
        ConfigResponse config = getConfigInstance().getConfig();
        List<Object> gifts = new ArrayList<>();
        // A missing config or gift map gives an empty grid rather than an error.
        if (config != null && config.allGiftDataMap != null) {
            gifts.addAll(new TreeMap<>(config.allGiftDataMap).values());
        }
        return gifts;
    }

    public ConfigManager getConfigInstance() {
        return ConfigManager.instance();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    public void setGiftType(int giftType) {
        if (mRecyclerView != null && mRecyclerView.getAdapter() instanceof GiftBoxAdapter) {
            ((GiftBoxAdapter) mRecyclerView.getAdapter()).setGiftType(giftType);
        }
    }

    public GiftData getCurrentGift() {
        return mCurrentGift;
    }

    @Override
    public void onGiftItemClick(int position, GiftData giftData) {
        // Tapping a gift that ends up selected makes it current, and tapping one that ends up
        // unselected clears the selection.
        mCurrentGift = giftData.selected ? giftData : null;
        setGiftSendBtnBg();
    }

    public void setOnGiftSendListener(OnGiftSendListener listener) {
        mOnGiftSendListener = listener;
    }

    private void sendCurrentGift() {
        if (mCurrentGift != null && mOnGiftSendListener != null) {
            // The shown count is parsed as the quantity, with 1 when parsing fails: "66" sends 66,
            // and an empty text sends 1.
            mOnGiftSendListener.onGiftSend(mCurrentGift, (int) NumberUtils.toLong(mSendCountTv.getText().toString(), 1));
        }
    }

    public void onUpdateSendCount(String count) {
        if (mSendCountTv != null) {
            mSendCountTv.setText(count);
        }
    }

    /**
     * 有选中的礼物时才能送出。
     */
    public void setGiftSendBtnBg() {
        if (mSendCountTv != null) {
            mSendCountTv.setEnabled(mCurrentGift != null);
        }
    }

    public void setBalanceView(long balance, long diamond) {
        if (mBalanceTv != null) {
            // Only balance is shown.
            mBalanceTv.setText(String.valueOf(balance));
        }
    }

    public void requestBalance() {
        // A reply without coin shows 0. Tying the request to this panel's lifecycle links it to
        // show, hide and detach.
        HttpRequest.get("https://live.app.example/user/balance")
                .lifecycle(this)
                .tag("gift_box_balance")
                .silent()
                .onSuccess(json -> setBalanceView(json.optLong("coin"), 0))
                .request();
    }

    public void show() {
        setVisibility(VISIBLE);
        // The balance is fetched again on every show.
        requestBalance();
        mLifecycle.markState(Lifecycle.State.RESUMED);
    }

    public void hide() {
        setVisibility(GONE);
        mLifecycle.markState(Lifecycle.State.CREATED);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window ends the lifecycle; show and hide after this still change visibility.
        mLifecycle.markState(Lifecycle.State.DESTROYED);
    }
}
