package app.common;

/**
 * Parses JSON text into a model; null when the text does not fit.
 */
public class JsonUtil {
    public static <T> T fromJson(String json, Class<T> clazz) {
        return AppRuntime.fromJson(json, clazz);
    }
}
