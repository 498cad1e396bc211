/*
 * Turns an expiry day count and a validity period in seconds into display strings.
 */
package app.remix

/**
 * 过期时间格式化
 */
object ExpireTextFormat {
    /**
     * 格式化过期信息，-1 表示不展示
     */
    @JvmStatic
    fun extFormatExpireDay(expireDay: Int): String {
        return when (expireDay) {
            -1 -> ""
            0 -> "今天过期"
            else -> "${expireDay}天后过期"
        }
    }

    /**
     * 格式化有效期，0 表示永久
     *
     * @param validTime 有效期，单位为秒
     */
    @JvmStatic
    fun extFormatValidDay(validTime: Long): String {
        if (validTime == 0L) {
            return "永久"
        }
        val df = java.text.DecimalFormat("0")
        // Partial days round up: 90000 s / 86400 ≈ 1.04, ceil gives 2.0, and DecimalFormat("0")
        // prints it as "2天".
        val validDay = kotlin.math.ceil(validTime / (24.0 * 60 * 60))
        return df.format(validDay) + "天"
    }
}
