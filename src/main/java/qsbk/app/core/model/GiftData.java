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

    public FrameAnimationData gv2;
    public FrameAnimationData[] ga;
    public FrameAnimationData[] gb;
    public FrameAnimationData[] gc;

    public boolean selected;
    public boolean isOnlyChecked;

    public long getId() {
        return id != 0 ? id : giftId;
    }

    public long getExpr() {
        return expr;
    }

    public boolean canGroupSend() {
        return groupSend;
    }

    @Override
    public String toString() {
        return "GiftData{id=" + getId() + ", name=" + giftName + "}";
    }
}
