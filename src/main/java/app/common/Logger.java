/*
 * Wraps android.util.Log under a default tag. Verbose, debug and info lines are dropped unless
 * LOGGABLE is true, while warn and error always go out. Text is passed through format(), which
 * only applies String.format when arguments are given.
 */
package app.common;

import android.util.Log;

/**
 * 日志输出，LOGGABLE 为 false 时只输出 warn 及以上级别。
 */
public class Logger {

    private static final String DEFAULT_TAG = "Remix";

    public static boolean LOGGABLE = false;

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void v(String tag, String fmt, Object... args) {
        if (LOGGABLE) {
            Log.v(tag, format(fmt, args));
        }
    }

    public static void d(String tag, String fmt, Object... args) {
        if (LOGGABLE) {
            Log.d(tag, format(fmt, args));
        }
    }

    public static void i(String tag, String fmt, Object... args) {
        if (LOGGABLE) {
            Log.i(tag, format(fmt, args));
        }
    }

    public static void w(String tag, String fmt, Object... args) {
        Log.w(tag, format(fmt, args));
    }

    public static void e(String tag, String fmt, Object... args) {
        Log.e(tag, format(fmt, args));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static String getFormattedStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }

    private static String format(String fmt, Object... args) {
        // With no arguments the text is used as it is, so a '%' in a plain message is not read as
        // a format. A null fmt logs "null".
        if (fmt == null || args == null || args.length == 0) {
            return String.valueOf(fmt);
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}
