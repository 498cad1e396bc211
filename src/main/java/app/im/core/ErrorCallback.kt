/*
 * A fun interface, so a Kotlin lambda can stand in for it.
 */
package app.im.core

/**
 * Receives the IM errors that are not only logged.
 */
fun interface ErrorCallback {
    fun handleException(t: Throwable)
}
