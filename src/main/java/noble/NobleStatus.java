/*
 * Whether a noble level is active and when it expires.
 */
package noble;

/**
 * 当前用户某一贵族等级的状态。
 */
public class NobleStatus {

    public boolean active;
    public long expiredAt;
}
