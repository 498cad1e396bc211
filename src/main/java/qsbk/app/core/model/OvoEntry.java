/*
 * Holds a single index field, the position given for that entry.
 */
package qsbk.app.core.model;

/**
 * 直播列表首页中 1v1 入口的位置。
 */
public class OvoEntry {

    public int index;
}
