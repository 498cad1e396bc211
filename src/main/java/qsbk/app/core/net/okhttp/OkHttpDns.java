/*
 * addDomainWhite has an empty body, so calling it has no effect.
 */
package qsbk.app.core.net.okhttp;

/**
 * 允许走自定义解析的域名白名单。本版本没有自定义解析，所有域名都走系统 DNS，白名单不用记录。
 */
public class OkHttpDns {

    public static void addDomainWhite(String domain) {
    }
}
