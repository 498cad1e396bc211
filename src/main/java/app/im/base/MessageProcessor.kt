/*
 * The hook is a suspend function, so it can only be called from a coroutine or another suspend
 * function; subclasses may return a different message object.
 */
package app.im.base

import app.im.core.ChatSession
import qsbk.app.im.model.IMBaseMessage

/**
 * One stage of the receive pipeline; it returns the message the next stage gets. The default
 * passes it on unchanged.
 */
abstract class MessageProcessor {

    open suspend fun preProcessMessage(session: ChatSession, message: IMBaseMessage): IMBaseMessage = message
}
