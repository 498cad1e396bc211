/*
 * Keeps, per user, a bit mask of which in-app guides have been completed, and persists it in
 * private SharedPreferences under "state_" plus the user id. A lazily created singleton holds the
 * current user id and the mask. The static is*Guided and set*Guided helpers forward to its
 * isGuided and setGuided, which test the action bits or OR them in. setState switches users: it
 * saves the old user's mask, loads the new one and clears the in-progress guiding flags. Until
 * setState is first called, the mask has every action bit set, so every check reports the guide as
 * done. A separate static GiftHolder caches one gift's url, duration and count.
 */
package app.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import session.UserSession;

import app.common.Logger;

/**
 * GuideManager
 * <p>管理QuickChat、Gift 的指引状态，可存储每个用户对应的指引状态
 * Guide State：简单的将每个指引的状态组合为 int 来表示，根据位应用的算法来判断指引是否被完成
 */
public final class GuideManager {
    private static final String TAG = "GuideManager";
    // public
    public static final int NONE = 0;
    public static final int LIVE = 1;
    public static final int QUICK_CHAT = 1 << 1;
    public static final int GIFT_GET_STRONG = 1 << 2;
    public static final int GIFT_GET_WEAK = 1 << 3;
    public static final int GIFT_GET = GIFT_GET_STRONG | GIFT_GET_WEAK;
    public static final int GIFT_CHOOSE_STRONG = 1 << 4;
    public static final int GIFT_CHOOSE_WEAK = 1 << 5;
    public static final int GIFT_CHOOSE = GIFT_CHOOSE_STRONG | GIFT_CHOOSE_WEAK;
    public static final int GIFT_SEND_STRONG = 1 << 6;
    /**
     * Weak send uses three bits (128, 256, 512), which setSendGiftGuided fills one per call, so
     * the weak send guide counts as done only after its third round.
     */
    public static final int GIFT_SEND_WEAK = 1 << 7 | 1 << 8 | 1 << 9;
    public static final int GIFT_SEND = GIFT_SEND_STRONG | GIFT_SEND_WEAK;

    public static final int GIFT = GIFT_GET | GIFT_CHOOSE | GIFT_SEND;
    public static final int DATE = 1 << 11;
    public static final int OVO = 1 << 10;
    /**
     * All action bits together cover bits 0 to 11, which is 4095; a mask equal to this means every
     * guide is done.
     */
    public static final int ACTIONS = LIVE | QUICK_CHAT | GIFT | DATE | OVO;

    // private
    private static final String SP_NAME = "remix.guide";
    /**
     * A stored mask of 0 is loaded as this value, so quick chat counts as already guided for such
     * users.
     */
    private static final int INIT_STATE = QUICK_CHAT;
    private static final int DEFAULT_STATE = ACTIONS;
    private static final int GIFT_SEND_WEAK_1 = 1 << 7;
    private static final int GIFT_SEND_WEAK_2 = 1 << 8;
    private static final int GIFT_SEND_WEAK_3 = 1 << 9;

    private static volatile GuideManager INSTANCE;
    private final SharedPreferences mSp;
    private int mState = DEFAULT_STATE;

    private long mCurrentUserId;

    private boolean mGuidingQuickChat;
    private boolean mGuidingGift;

    private static GiftHolder sGiftHolder;

    private GuideManager(Context context) {
        mSp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Uses double-checked locking on the volatile INSTANCE and keeps only the application context,
     * not the context passed in.
     */
    public static GuideManager getDefault(@NonNull Context context) {
        if (INSTANCE == null) {
            synchronized (GuideManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GuideManager(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Inserts ch between groups of digits characters; without isReversal the groups are counted
     * from the right. For "101101" with 4 digits, number is 1 and startIndex is 4 - 2 = 2, so the
     * insert goes at index 2, giving "10_1101"; with isReversal it goes at index 4, giving
     * "1011_01".
     */
    private static String addCharForEveryXDigits(String src, int digits, char ch, boolean isReversal) {
        if (src == null || src.length() == 0 || digits <= 0) {
            return src;
        }

        int length = src.length();
        int number = length > digits ? length / digits - (length % digits > 0 ? 0 : 1) : 0;

        if (number <= 0) {
            return src;
        }

        int startIndex = 0;
        if (!isReversal) {
            startIndex = length % digits != 0 ? digits - (length % digits) : 0;
        }

        for (int i = 0; i < number; i++) {
            // Each earlier insert shifts the text by one, hence the + i; the second substring ends
            // at length + i because the string has grown by i characters.
            int tempIndex = (i + 1) * digits + i - startIndex;
            src = src.substring(0, tempIndex) + ch + src.substring(tempIndex, length + i);
        }

        return src;
    }

    public static void cacheGiftHolder(String giftUrl, long duration, long count) {
        Logger.d(TAG, "cacheGiftHolder: giftUrl = %s, duration = %d, count = %d", giftUrl, duration, count);
        sGiftHolder = new GiftHolder(giftUrl, duration, count);
    }

    /**
     * Weak trace: with no send bits, or only 128, the round is 2; with 128 and 256 it is 3; with
     * all three bits it is 4.
     */
    public static int getGiftGuideRound(Context context, boolean isStrong) {
        int stepNum;
        if (isStrong) {
            stepNum = 1;
        } else {
            int state = getDefault(context).mState;
            // GIFT_SEND_WEAK is all three weak send bits (896) and 384 the first two (128 + 256).
            // Weak rounds run from 2 to 4, depending on how many of these bits are already set.
            if ((state & GIFT_SEND_WEAK) == GIFT_SEND_WEAK) {
                stepNum = 4;
            } else if ((state & 384) == 384) {
                stepNum = 3;
            } else {
                stepNum = 2;
            }
        }
        return stepNum;
    }

    public static GiftHolder getGiftHolder() {
        return sGiftHolder;
    }

    /**
     * Falls back to the session's user id when none is set and keeps it as the current user, so
     * later keys use that id.
     */
    private String getStateKey() {
        Logger.d(TAG, "getStateKey: mCurrentUserId = %d", mCurrentUserId);
        if (mCurrentUserId == 0) {
            Logger.e(TAG, "getStateKey: mCurrentUserId is 0, backup to current user id");
            mCurrentUserId = UserSession.getUserId();
        }
        return "state_" + mCurrentUserId;
    }

    public static boolean isChooseGiftGuided(Context context, boolean isStrong) {
        return isGuided(context, isStrong ? GIFT_CHOOSE_STRONG : GIFT_CHOOSE_WEAK);
    }

    public static boolean isDateGuided(Context context) {
        return isGuided(context, DATE);
    }

    public static boolean isGetGiftGuided(Context context, boolean isStrong) {
        return isGuided(context, isStrong ? GIFT_GET_STRONG : GIFT_GET_WEAK);
    }

    public static boolean isGiftGuided(Context context, boolean isStrong) {
        return isGetGiftGuided(context, isStrong) && isChooseGiftGuided(context, isStrong) && isSendGiftGuided(context, isStrong);
    }

    /**
     * NONE is never reported as guided, and a full mask returns true before anything is loaded.
     * Otherwise the mask is reloaded when no user is set, and the result is true only if every bit
     * of action is set, so LIVE | OVO needs both bits.
     */
    @SuppressLint("ApplySharedPref")
    private boolean isGuided(int action) {
        if (action == NONE) {
            Logger.d(TAG, "isGuided: action is NONE, and return false immediately");
            return false;
        }
        if (mState == DEFAULT_STATE) {
            Logger.d(TAG, "isGuided: all actions had be done, just return true");
            return true;
        }

        if (mState == 0 || mCurrentUserId == 0) {
            loadState();
        }

        boolean result = (mState & action) == action;

        Logger.d(TAG, "isGuided: action = %s, state = %s, result = %b",
                printBinaryString(action), printBinaryString(mState), result);
        return result;
    }

    public static boolean isLiveAndOvoGuided(Context context) {
        return isGuided(context, LIVE | OVO);
    }

    public static boolean isLiveGuided(Context context) {
        return isGuided(context, LIVE);
    }

    public static boolean isOvoGuided(Context context) {
        return isGuided(context, OVO);
    }

    public static boolean isQuickChatGuided(Context context) {
        return isGuided(context, QUICK_CHAT);
    }

    public static boolean isSendGiftGuided(Context context, boolean isStrong) {
        return isGuided(context, isStrong ? GIFT_SEND_STRONG : GIFT_SEND_WEAK);
    }

    /**
     * A missing key yields DEFAULT_STATE, so a user with nothing stored counts as having finished
     * every guide; a stored 0 becomes INIT_STATE.
     */
    private void loadState() {
        int state = mSp.getInt(getStateKey(), DEFAULT_STATE);
        mState = state == NONE ? INIT_STATE : state;
    }

    /**
     * Formats a mask in binary for logs, with '_' after every four bits counted from the right;
     * for example, 4095 becomes 1111_1111_1111.
     */
    private static String printBinaryString(int value) {
        return addCharForEveryXDigits(Integer.toBinaryString(value), 4, '_', false);
    }

    public static void resetGiftHolder() {
        Logger.d(TAG, "resetGiftHolder() called");
        sGiftHolder = null;
    }

    public static void setChooseGiftGuided(Context context, boolean isStrong) {
        setGuided(context, isStrong ? GIFT_CHOOSE_STRONG : GIFT_CHOOSE_WEAK);
    }

    public static void setDateGuided(Context context) {
        setGuided(context, DATE);
    }

    public static void setGetGiftGuided(Context context, boolean isStrong) {
        setGuided(context, isStrong ? GIFT_GET_STRONG : GIFT_GET_WEAK);
    }

    /**
     * NONE resets the mask to INIT_STATE and saves it. Otherwise nothing is written if all bits of
     * action are already set; if not, the bits are ORed in and saved with apply, which writes to
     * disk asynchronously.
     */
    @SuppressLint("ApplySharedPref")
    private void setGuided(int action) {
        if (action == NONE) {
            mState = INIT_STATE;
            mSp.edit().putInt(getStateKey(), mState).apply();
            Logger.d(TAG, "setGuided: action is 0, update sp and return");
            return;
        }
        if ((mState & action) == action) {
            Logger.d(TAG, "setGuided: mState = %s, action = %s have be done, just return",
                    printBinaryString(mState), printBinaryString(action));
            return;
        }

        if (mState == 0) {
            loadState();
        }

        Logger.d(TAG, "setGuided: mState = %s, action = %s",
                printBinaryString(mState), printBinaryString(action));

        mState = mState | action;
        mSp.edit().putInt(getStateKey(), mState).apply();

        Logger.d(TAG, "setGuided: result = %s", printBinaryString(mState));
    }

    public static void setLiveGuided(Context context) {
        setGuided(context, LIVE);
    }

    public static void setOvoGuided(Context context) {
        setGuided(context, OVO);
    }

    public static void setQuickChatGuided(Context context) {
        setGuided(context, QUICK_CHAT);
    }

    /**
     * Each weak call advances one bit: the first sets 128, the second sets 128 | 256, and once 384
     * is set the next call fills all of GIFT_SEND_WEAK. Any later call then returns early inside
     * setGuided.
     */
    public static void setSendGiftGuided(Context context, boolean isStrong) {
        if (isStrong) {
            setGuided(context, GIFT_SEND_STRONG);
        } else {
            int state = getDefault(context).mState;
            if ((state & GIFT_SEND_WEAK) == GIFT_SEND_WEAK) {
                setGuided(context, GIFT_SEND_WEAK);
            } else if ((state & 384) == 384) {
                setGuided(context, GIFT_SEND_WEAK);
            } else if ((state & GIFT_SEND_WEAK_1) == GIFT_SEND_WEAK_1) {
                setGuided(context, GIFT_SEND_WEAK_2 | GIFT_SEND_WEAK_1);
            } else {
                setGuided(context,GIFT_SEND_WEAK_1);
            }
        }
    }

    public static void setState(Context context, long userId) {
        getDefault(context).updateState(userId);
    }

    /**
     * After switching user, true resets the new user's mask to INIT_STATE so the guides show
     * again; false marks every action as done with DEFAULT_STATE.
     */
    public static void setState(Context context, long userId, boolean isExpectDefaultState) {
        getDefault(context).updateState(userId);
        getDefault(context).setGuided(isExpectDefaultState ? NONE : DEFAULT_STATE);
    }

    /**
     * The old mask is saved under the old user's key before mCurrentUserId changes, because
     * getStateKey reads that field; reversing the order would write the old mask under the new
     * user's key. The guiding flags are cleared so that a guide in progress does not carry over to
     * the new user.
     */
    @SuppressLint("ApplySharedPref")
    private void updateState(long userId) {
        if (mCurrentUserId > 0) {
            mSp.edit().putInt(getStateKey(), mState).apply();
        }
        mCurrentUserId = userId;
        loadState();
        mGuidingQuickChat = false;
        mGuidingGift = false;
    }

    private static void setGuided(Context context, int action) {
        getDefault(context).setGuided(action);
    }

    private static boolean isGuided(Context context, int action) {
        return getDefault(context).isGuided(action);
    }

    /**
     * A fully guided user is never reported as guiding, whatever the flags say; otherwise either
     * flag set by callers counts.
     */
    public boolean isGuiding() {
        if (mState == DEFAULT_STATE) {
            return false;
        }
        return isGuidingQuickChat() || isGuidingGift();
    }

    public boolean isGuidingGift() {
        return mGuidingGift;
    }

    public boolean isGuidingQuickChat() {
        return mGuidingQuickChat;
    }

    public void setGuidingGift(boolean guidingGift) {
        mGuidingGift = guidingGift;
    }

    public void setGuidingQuickChat(boolean guidingQuickChat) {
        mGuidingQuickChat = guidingQuickChat;
    }

    /**
     * Holds one gift's url, duration and count in a static field shared by all users until
     * resetGiftHolder clears it.
     */
    public static class GiftHolder {
        public String giftUrl;
        public long duration;
        public long count;

        public GiftHolder(String giftUrl, long duration, long count) {
            this.giftUrl = giftUrl;
            this.duration = duration;
            this.count = count;
        }
    }
}
