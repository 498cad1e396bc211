/*
 * Adds a user level and experience bar, a send-count picker and a first-recharge entry to the base
 * gift box. requestBalance fetches the level, the current exp and the exp max from the server and
 * stores them in fields. onUpdateLevel then redraws the bar and the remaining-exp text from those
 * fields. Clicking a gift stores its exp in mLevelExpAdd, which previews the gain as secondary
 * progress. show makes a separate balance request whose flag picks either the first-recharge view
 * or the send-gift label, and onTouchEvent consumes every touch that reaches the box.
 */
package qsbk.app.live.widget.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import anim.AnimLoader;

import com.facebook.drawee.view.SimpleDraweeView;

import router.ARouterManager;

import liveutil.LevelTextUtils;

import http.HttpRequest;

import session.UserSession;

import qsbk.app.core.ext.ViewExt;
import qsbk.app.core.model.GiftData;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.widget.ExpProgressView;
import qsbk.app.live.widget.gift.helper.IMGiftBoxUnlockAutoAnimHelper;
import qsbk.app.live.widget.gift.sendcount.GiftAmountPopWindowManager;

import app.common.AppRuntime;
import app.common.NumberFormatUtils;

/**
 * IM 专属礼物盒 @GiftBox
 */
public class IMGiftBox extends GiftBox {

    private ExpProgressView expProgressView;
    /**
     * Exp earned inside the current level, and the exp that fills the level; they stay 0 and 100
     * until the server response or a caller replaces them.
     */
    private int mLevelExpProgress = 0;
    private int mLevelExpMax = 100;
    /**
     * Exp the currently selected gift would add; it is 0 when nothing is selected, so the
     * secondary progress equals the real progress.
     */
    private int mLevelExpAdd = 0;
    private TextView tvExp;
    private TextView tvLevelProgress;
    private TextView tvUserLevel;
    private TextView tvSendGift;
    private SimpleDraweeView firstRechargeView;

    public IMGiftBox(Context context) {
        super(context);
    }

    public IMGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public int getLayoutId() {
        return R.layout.im_gift_box;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        setGiftType(6);

        expProgressView = findViewById(R.id.exp_user_exp);
        tvLevelProgress = findViewById(R.id.tv_level_progress);
        tvExp = findViewById(R.id.tv_exp);
        tvUserLevel = findViewById(R.id.tv_user_lv);

        mSendCountTv.setBackgroundResource(R.drawable.core_im_bg_gift_send_count);
        mSendCountTv.setTextColor(Color.parseColor("#2E282A"));
        // The picker is anchored to the parent container's height, and the amount it returns is
        // passed to onUpdateSendCount as a string.
        mSendCountTv.setOnClickListener((v) -> {
            ViewGroup container = (ViewGroup) getParent();
            int anchorHeight = container.getHeight();
            FragmentActivity activity = ViewExt.getActivity(IMGiftBox.this);
            // The popup needs a FragmentActivity, so the click does nothing when the view's
            // context does not resolve to one.
            if (activity == null) {
                return;
            }
            GiftAmountPopWindowManager
                    .of(IMGiftBox.this)
                    .setOnSelectedListener(
                            (amount) -> onUpdateSendCount(String.valueOf(amount))
                    )
                    .show(
                            activity,
                            v,
                            container,
                            anchorHeight
                    );
        });
        IMGiftBoxUnlockAutoAnimHelper.of(IMGiftBox.this, mRecyclerView);

        tvSendGift = findViewById(R.id.tv_send_gift);
        firstRechargeView = findViewById(R.id.live_first_recharge);
        // The layout may not contain this view, so loading the animation and attaching the click
        // handler are both skipped when it is absent.
        if (firstRechargeView != null) {
            AnimLoader.loadAnim(firstRechargeView, R.raw.ic_im_first_recharge);
            firstRechargeView.setOnClickListener((v) -> {
                ARouterManager.getInstance().build("/pay/ovo").navigation();
            });
        }
    }

    @Override
    public void onGiftItemClick(int position, GiftData giftData) {
        super.onGiftItemClick(position, giftData);
        // A deselecting click passes 0, which clears the "+N" text and collapses the preview back
        // to the real progress.
        onUpdateSendGiftExp(giftData.selected ? (int) giftData.getExpr() : 0);

        if (giftData.selected) {
            // Each newly selected gift starts again at a send count of 1.
            onUpdateSendCount("1");
        }
    }

    private void onUpdateSendGiftExp(int addExp) {
        mLevelExpAdd = addExp;

        if (addExp > 0) {
            tvExp.setText(String.format("+%s", addExp));
            // With progress 40 and a gift worth 15, the secondary bar reaches 55 and the label
            // reads "+15".
            expProgressView.setSecondaryProgress(mLevelExpProgress + mLevelExpAdd);
        } else {
            tvExp.setText("");
            expProgressView.setSecondaryProgress(mLevelExpProgress);
        }
    }

    public void onUpdateLevel(int level) {
        // A level of 0 or less falls back to the level cached in the user info provider, which
        // requestBalance keeps up to date.
        if (level <= 0) {
            level = AppRuntime.getInstance().getUserInfoProvider().getLevel();
        }
        LevelTextUtils.setLevelText(tvUserLevel, level, true);
        expProgressView.setMax(mLevelExpMax);
        expProgressView.setProgress(mLevelExpProgress);
        // The preview from a gift that is still selected is kept while the level redraws.
        expProgressView.setSecondaryProgress(mLevelExpProgress + mLevelExpAdd);

        // The amount left is shown in units of 100,000,000 or 10,000 once it is large enough. For
        // example, a max of 150000 with progress 30000 leaves 120000, which is formatted as 12.0
        // in the ten-thousand string.
        long remainExp = (mLevelExpMax - mLevelExpProgress);
        if (remainExp >= 100000000) {
            float yi = remainExp / 100000000f;
            tvLevelProgress.setText(AppRuntime.getString(R.string.live_gift_upgrade_yi, NumberFormatUtils.formatDecimal(yi)));
        } else if (remainExp >= 10000) {
            float wan = remainExp / 10000f;
            tvLevelProgress.setText(AppRuntime.getString(R.string.live_gift_upgrade_wan, NumberFormatUtils.formatDecimal(wan)));
        } else {
            tvLevelProgress.setText(AppRuntime.getString(R.string.live_gift_upgrade, remainExp));
        }
    }

    @Override
    public void requestBalance() {
        super.requestBalance();
        // The request is tied to this view's lifecycle and is silent. The response fields "l", "e"
        // and "a" give the level, the exp inside the level and the level max.
        HttpRequest
                .get("https://live.app.example/user/expr")
                .lifecycle(this)
                .tag("my_level")
                .silent()
                .param("user_id", UserSession.getUserIdStr())
                .onSuccessCallback(response -> {
                    int level = response.getSimpleDataInt("l");
                    // Caching the level lets a later onUpdateLevel(0) fall back to this value.
                    AppRuntime.getInstance().getUserInfoProvider().setLevel(level);

                    mLevelExpProgress = response.getSimpleDataInt("e");
                    mLevelExpMax = response.getSimpleDataInt("a");
                    onUpdateLevel(level, mLevelExpProgress, mLevelExpMax);
                })
                .request();
    }

    public void selectGift(String giftId) {
        // The work runs 100 ms later. A non-numeric id throws NumberFormatException, which the
        // catch block logs along with any adapter failure.
        ViewExt.postDelayedSafely(this, this, 100, () -> {
            try {
                long parseGiftId = Long.parseLong(giftId);
                RecyclerView recyclerView = findViewById(R.id.recycler_view);
                GiftBoxAdapter adapter = (GiftBoxAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    GiftData giftDataById = getConfigInstance().getGiftDataById(parseGiftId);
                    if (giftDataById != null) {
                        // The flag is set before the adapter checks the gift and scrolls to it. An
                        // id with no gift data still reaches the adapter as null.
                        giftDataById.isOnlyChecked = true;
                    }
                    adapter.giftCheckAndScrollTo(giftDataById);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            return null;
        });
    }

    @Override
    public void setGiftSendBtnBg() {
        super.setGiftSendBtnBg();
        // The count picker is shown only while the current gift allows group sending.
        mSendCountTv.setVisibility(mCurrentGift != null && mCurrentGift.canGroupSend() ? VISIBLE : GONE);
    }

    @Override
    public void show() {
        super.show();
        HttpRequest
                .get("https://live.app.example/user/balance")
                .tag("request_balance")
                .silent()
                .onSuccess(json -> {
                    // optBoolean yields false when the key is missing, so the send-gift label is
                    // then shown and the first-recharge entry is hidden.
                    boolean firstCharge1v1 = json.optBoolean("first_charge_1v1");
                    if (firstRechargeView != null) {
                        firstRechargeView.setVisibility(firstCharge1v1 ? VISIBLE : GONE);
                    }
                    if (tvSendGift != null) {
                        tvSendGift.setVisibility(firstCharge1v1 ? GONE : VISIBLE);
                    }
                })
                .request();
    }

    public void updateBalance(long balance) {
        setBalanceView(balance, 0);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The fields are stored first because onUpdateLevel(int) reads them to draw the bar.
     */
    public void onUpdateLevel(int level, int levelExpProgress, int levelExpMax) {
        mLevelExpProgress = levelExpProgress;
        mLevelExpMax = levelExpMax;
        onUpdateLevel(level);
    }
}
