/*
 * A process-wide holder of the current service domains. Setters just overwrite static fields, and
 * the environment checks read only the api domain. Extension domains map a key to a pair of
 * production and test domains, while the cache holds the value chosen for each key.
 */
package net;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 当前使用的各业务域名（api / live / pay / static 及扩展域名）。
 * http.HttpRequest 按域名前缀把请求发往这里设置的域名。
 */
public class UrlUtils {

    private static String sApiDomain;
    private static String sLiveDomain;
    private static String sPayDomain;
    private static String sStaticDomain;

    /**
     * 扩展域名：key -> (正式环境域名, 测试环境域名)
     */
    private static final Map<String, Pair<String, String>> sExtensionDomains = new LinkedHashMap<>();
    /**
     * 扩展域名当前使用的值
     */
    private static final Map<String, String> sExtensionDomainCache = new HashMap<>();

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 测试环境的 api 域名以 test 开头，如 https://test1.xxx；本机上的服务器也是测试环境
     */
    public static boolean isInTestEnvironment() {
        // Any host starting with "//test" counts, and local hosts also make this true, although
        // getEnv still reports production for them.
        return sApiDomain != null && (sApiDomain.contains("//test") || sApiDomain.contains("//127.0.0.1") || sApiDomain.contains("//localhost"));
    }

    /**
     * 测试域名的前缀（https://test3.xxx 为 "test3"），其他为 "production"
     */
    public static String getEnv() {
        if (sApiDomain == null || !sApiDomain.contains("//test")) {
            return "production";
        }
        int start = sApiDomain.indexOf("//test") + 2;
        int end = sApiDomain.indexOf('.', start);
        return end > start ? sApiDomain.substring(start, end) : sApiDomain.substring(start);
    }

    public static String getApiDomain() {
        return sApiDomain;
    }

    public static void setApiDomain(String domain) {
        sApiDomain = domain;
    }

    public static String getLiveDomain() {
        return sLiveDomain;
    }

    public static void setLiveDomain(String domain) {
        sLiveDomain = domain;
    }

    public static String getPayDomain() {
        return sPayDomain;
    }

    public static void setPayDomain(String domain) {
        sPayDomain = domain;
    }

    public static String getStaticDomain() {
        return sStaticDomain;
    }

    public static void setStaticDomain(String domain) {
        sStaticDomain = domain;
    }

    public static Map<String, Pair<String, String>> getExtensionDomain() {
        // Returns the live map rather than a copy, so callers add entries straight into it, and
        // the LinkedHashMap keeps their insertion order.
        return sExtensionDomains;
    }

    public static void setExtensionDomainCache(String key, String domain) {
        sExtensionDomainCache.put(key, domain);
    }

    public static String getExtensionDomainCache(String key) {
        return sExtensionDomainCache.get(key);
    }
}
