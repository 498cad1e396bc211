package qsbk.app.im.exception

/** An IM failure the app is told about. */
open class IMError(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
