/*
 * Returns the mapped value, or the default when the key is absent or mapped to null; the map
 * itself must be non-null.
 */
package app.common;

import java.util.Map;

public class MapUtils {


    /**
     * 根据key获取value，如果value为null，返回defVal
     */
    public static <K, V> V get(Map<K, V> origin, K key, V defVal) {
        final V value = origin.get(key);
        if (null != value) {
            return value;
        } else {
            return defVal;
        }
    }
}
