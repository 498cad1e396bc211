/*
 * Gives today's date as yyyyMMdd text in the device's default time zone, using US-locale digits.
 */
package app.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {

    /** 今天的日期，yyyyMMdd */
    @JvmStatic
    fun curDay(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
}
