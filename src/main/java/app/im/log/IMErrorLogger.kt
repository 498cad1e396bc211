/*
 * Logs IM exceptions under one tag with their stack trace; a null message logs toString() instead.
 */
package app.im.log

import app.common.Logger
import qsbk.app.im.exception.IMException

object IMErrorLogger {
    private const val TAG = "im-error"

    @JvmStatic
    fun e(e: IMException) {
        Logger.e(TAG, e.message ?: e.toString(), e)
    }
}
