/*
 * Turns alternating key and value strings into a string map, filling a caller-given map in place
 * or else a new HashMap.
 */
package app.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
    public static Map<String, String> buildMap(String... keysAndValues) {
        return buildMap(null, keysAndValues);
    }

    public static Map<String, String> buildMap(Map<String, String> buffer, String... keysAndValues) {
        if (buffer == null) {
            buffer = new HashMap<>();
        }
        final int len = keysAndValues.length;
        if (len > 1) {
            // A trailing unpaired argument is dropped: five arguments pair (0,1) and (2,3). Empty
            // keys and null values are skipped, and a repeated key keeps its last value.
            final int end = (len % 2 == 0) ? len : len - 1;
            for (int i = 0; i < end - 1; ) {
                String key = keysAndValues[i++];
                String value = keysAndValues[i++];
                if (!TextUtils.isEmpty(key) && null != value) {
                    buffer.put(key, value);
                }
            }
        }
        return buffer;
    }
}
