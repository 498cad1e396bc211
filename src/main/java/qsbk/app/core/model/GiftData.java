/*
 * Besides the server's fields, the two flags selected and isOnlyChecked carry panel state. The
 * getters add only the id fallback and the kind and jumpUrl checks.
 */
package qsbk.app.core.model;

/**
 * 一个礼物：帧动画 zip（ga/gb/gc 只用第一个）或透明视频 zip（gv2）。
 */
public class GiftData {

    public long id;
    public long giftId;
    public String giftName;
    public long expr;
    /** 可以批量送出 */
    public boolean groupSend;
    /** 未解锁 */
    public boolean locked;
    /** 送出后可以连送 */
    public boolean continueAble;
    /** 单击跳转的礼物：点击打开这个页面，不送出 */
    public String jumpUrl;
    /** 礼物种类：1 魔盒，2 盲盒，其余为普通礼物 */
    public int kind;

    public FrameAnimationData gv2;
    public FrameAnimationData[] ga;
    public FrameAnimationData[] gb;
    public FrameAnimationData[] gc;

    public boolean selected;
    public boolean isOnlyChecked;

    /**
     * id wins unless it is 0. For example, id=0 and giftId=57 gives 57, and both 0 gives 0.
     */
    public long getId() {
        return id != 0 ? id : giftId;
    }

    public long getExpr() {
        return expr;
    }

    public boolean canGroupSend() {
        return groupSend;
    }

    /**
     * An empty string counts like null, so only a non-empty jumpUrl turns a click into navigation.
     */
    public boolean isClickJumpGift() {
        return jumpUrl != null && !jumpUrl.isEmpty();
    }

    public boolean isMagicBox() {
        return kind == 1;
    }

    public boolean isBlindBox() {
        return kind == 2;
    }

    @Override
    public String toString() {
        return "GiftData{id=" + getId() + ", name=" + giftName + "}";
    }
}
