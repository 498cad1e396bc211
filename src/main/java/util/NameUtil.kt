/*
 * Builds a log label from an object's simple class name, "@" and its identity hash in hex. Two
 * live objects can show the same label.
 */
package util

/**
 * Short names of objects for log lines.
 */
object NameUtil {
    @JvmStatic
    fun name(any: Any): String = any.javaClass.simpleName + "@" + Integer.toHexString(System.identityHashCode(any))
}
