/*
 * Supplies a map of string keys and values through its single get method.
 */
package app.common;

import java.util.Map;

public interface MapProvider {

    /**
     * 返回键值对
     */
    Map<String, String> get();
}
