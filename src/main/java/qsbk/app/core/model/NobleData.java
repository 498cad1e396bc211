/*
 * Holds what is shown for one level: its number, its name and a medal image.
 */
package qsbk.app.core.model;

/**
 * 一个贵族等级：名称与勋章图片。
 */
public class NobleData {

    public long level;
    public String name;
    public String medal;
}
