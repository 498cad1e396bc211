/*
 * Tab keys and their bottom-bar order: order() parses the launchTabOrder JSON from AppPrefs on
 * every call, with no caching, and falls back to a fixed list.
 */
package qsbk.app.remix.ui;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.List;

import app.common.AppPrefs;
import app.common.AppRuntime;

/**
 * 首页底部的标签，顺序取自启动配置 launchTabOrder（如 ["live","message","mine"]）。
 */
public enum MainTab {
    LIVE("live"),
    FOLLOW("follow"),
    RANK("rank"),
    MESSAGE("message"),
    MINE("mine");

    private static final List<String> DEFAULT_ORDER = Arrays.asList("live", "message", "mine");

    public final String key;

    MainTab(String key) {
        this.key = key;
    }

    /**
     * 在底部标签中的位置，不显示时为 -1。
     */
    public int index() {
        // For example, FOLLOW under the default order is not listed and gives -1.
        return order().indexOf(key);
    }

    public static List<String> order() {
        String json = AppPrefs.INSTANCE.getLaunchTabOrder();
        List<String> order = TextUtils.isEmpty(json) ? null : AppRuntime.fromJson(json, new TypeToken<List<String>>() {
        });
        // Empty JSON text, a null parse result or an empty list all fall back to DEFAULT_ORDER.
        return order != null && !order.isEmpty() ? order : DEFAULT_ORDER;
    }

    public static MainTab fromKey(String key) {
        for (MainTab tab : values()) {
            if (tab.key.equals(key)) {
                return tab;
            }
        }
        // Null or unknown keys give null; tab.key.equals(key) does not throw for a null key.
        return null;
    }
}
