package app.im.error

import app.im.core.ErrorCallback
import app.im.log.IMErrorLogger
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import qsbk.app.im.exception.IMError
import qsbk.app.im.exception.IMException

/**
 * Handles [IMException] and custom error callback (for [IMError] and any other exception).
 * This is a [CoroutineContext] so that it can be a part of CoroutineContext tree
 */
class IMExceptionHandler(private val externalHandler: ErrorCallback) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler) {

    /**
     * IMException is only logged and never reaches externalHandler. IMError and every other
     * throwable go to externalHandler.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        if (exception is IMException) {
            // 一般IM的异常都可以忽略(打日志即可)
            IMErrorLogger.e(exception)
        } else if (exception is IMError) {
            externalHandler.handleException(exception)
        } else {
            externalHandler.handleException(exception)
        }
    }
}
