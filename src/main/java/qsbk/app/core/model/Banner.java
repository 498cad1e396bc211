/*
 * Plain banner fields; the times are kept as strings and this class does not parse them.
 */
package qsbk.app.core.model;

/**
 * 广告位：图片 url，点击跳转 link，上线与下线时间（yyyy-MM-dd HH:mm:ss）。
 */
public class Banner {

    public String url;
    public String link;
    public String onlineTime;
    public String offlineTime;
}
