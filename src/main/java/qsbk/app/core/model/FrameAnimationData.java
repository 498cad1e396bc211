/*
 * Plain holder used by GiftData: singly for gv2 and in arrays for ga, gb and gc.
 */
package qsbk.app.core.model;

/**
 * 礼物动画资源 zip 的地址与 md5（小写十六进制）。
 */
public class FrameAnimationData {
    public String zipUrl;
    public String zipMd5;
}
