/*
 * Holds the two strings an entry animation's video is fetched and checked by.
 */
package qsbk.app.core.model;

/**
 * 进场动画：视频地址与 md5。
 */
public class EnterAnim {
    public String videoName;
    public String videoMd5;
}
