/*
 * Rebuilds a url with its params sorted by name, adds a ts value, and appends an MD5 sign computed
 * over the path, the pairs and a salt; salts are taken from the host's first label.
 */
package net;

import android.net.Uri;

import java.util.Map;
import java.util.TreeMap;

import app.common.Md5Utils;

/**
 * 请求签名：参数按名排序后连同时间戳与盐做 MD5，结果作为 sign 参数追加到 url。
 */
public class UrlSigner {

    public static String convertParams(String url, Map<String, String> params, long time, String salt) {
        Uri uri = Uri.parse(url);
        TreeMap<String, String> sorted = new TreeMap<>();
        for (String name : uri.getQueryParameterNames()) {
            sorted.put(name, uri.getQueryParameter(name));
        }
        if (params != null) {
            // Extra params replace query values of the same name, and ts then overrides any ts
            // that was given; a name repeated in the query keeps only its first value.
            sorted.putAll(params);
        }
        long timestamp = time > 0 ? time : System.currentTimeMillis() / 1000;
        sorted.put("ts", String.valueOf(timestamp));
        // Example: path /v1/u with query b=2, params a=1, time 100 and salt s signs the text
        // "/v1/ua=1b=2ts=100s".
        StringBuilder plain = new StringBuilder(uri.getPath() == null ? "" : uri.getPath());
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            plain.append(entry.getKey()).append('=').append(entry.getValue());
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        plain.append(salt == null ? "" : salt);
        builder.appendQueryParameter("sign", Md5Utils.encryptMD5(plain.toString()));
        return builder.build().toString();
    }

    /**
     * 各子域名的签名盐，取子域名本身。
     */
    public static String getSaltBySubdomain(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return "";
        }
        int index = host.indexOf('.');
        // A host with no dot, or one that starts with a dot, is used whole, while "api.x" gives
        // "api".
        return index > 0 ? host.substring(0, index) : host;
    }
}
