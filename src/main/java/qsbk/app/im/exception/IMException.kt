package qsbk.app.im.exception

/** An IM failure that is only logged. */
open class IMException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
