/*
 * Holds one process-wide flag for whether logging is on; it is off by default.
 */
package logging

/**
 * 日志总开关，由 AppController 按渠道设置。
 */
object LogConfig {

    var enableLogs: Boolean = false
}
