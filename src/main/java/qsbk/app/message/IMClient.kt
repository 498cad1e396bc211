/*
 * Keeps the signed-in session and a list of receive processors. login and logout switch the
 * session, and onMessageGet runs each message through every processor as a chain, blocking the
 * caller until the chain ends. Each processor gets the previous one's output.
 */
package qsbk.app.message

import app.common.Logger
import app.im.base.MessageProcessor
import app.im.core.ChatSession
import app.im.error.IMExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import qsbk.app.im.model.IMBaseMessage

/**
 * Receives IM messages for the signed-in user and passes each through the receive processors in
 * the order they were added. Messages are dropped while nobody is signed in.
 */
class IMClient {

    private val receiveProcessors = mutableListOf<MessageProcessor>()

    private var session: ChatSession? = null

    // a processor's failure is handled here and does not reach the sender
    private val exceptionHandler = IMExceptionHandler { t -> Logger.e(TAG, "onMessageGet: processor failed", t) }

    fun addReceiveProcessor(processor: MessageProcessor) {
        // Adding the same processor twice keeps only the first entry, so its position doesn't
        // change.
        if (!receiveProcessors.contains(processor)) {
            receiveProcessors.add(processor)
        }
    }

    fun removeReceiveProcessor(processor: MessageProcessor) {
        receiveProcessors.remove(processor)
    }

    fun onMessageGet(message: IMBaseMessage) {
        // The session is read once, so a logout during processing doesn't change the session
        // passed to the processors.
        val current = session
        if (current == null) {
            Logger.w(TAG, "onMessageGet: not logged in, drop $message")
            return
        }
        // runBlocking makes onMessageGet return only after every processor has finished, or after
        // the chain has failed.
        runBlocking {
            // The supervisor scope keeps a failing child from being rethrown here, which lets the
            // handler take the exception.
            supervisorScope {
                launch(exceptionHandler) {
                    var processed = message
                    // Iterating over a copy means processors added or removed meanwhile don't
                    // break the loop.
                    for (processor in receiveProcessors.toList()) {
                        // A processor that throws ends the chain, and later processors never see
                        // that message.
                        processed = processor.preProcessMessage(current, processed)
                    }
                }
            }
        }
    }

    internal fun login(userId: Long) {
        // Logging in again replaces the previous session.
        session = ChatSession(userId)
    }

    internal fun logout() {
        session = null
    }

    companion object {
        private const val TAG = "IMClient"
    }
}
