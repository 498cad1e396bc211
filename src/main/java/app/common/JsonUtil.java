/*
 * Thin static entry point that passes each call unchanged to AppRuntime.fromJson or
 * AppRuntime.toJson.
 */
package app.common;

import java.lang.reflect.Type;

/**
 * JSON 与对象互转（Gson），解析失败时返回 null。
 */
public class JsonUtil {

    public static <T> T fromJson(String json, Class<T> clazz) {
        return AppRuntime.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, Type type) {
        return AppRuntime.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return AppRuntime.toJson(object);
    }
}
