/*
 * Passes every message through unchanged, but for chat messages the current user sent that carry
 * no gift data, queues the view's free-card handling through the view's scheduleUISafe.
 */
package app.im.processor

import app.im.base.MessageProcessor
import app.im.chat.ChatView
import app.im.core.ChatSession
import qsbk.app.im.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMGiftData

class FreeCardMessageProcessor(val view: ChatView) : MessageProcessor() {
    override suspend fun preProcessMessage(session: ChatSession, message: IMBaseMessage): IMBaseMessage {
        val myUserId = session.getMyUserId()

        when (message) {
            is IMChatMessage -> {
                // Gift payloads are skipped here, and the sender check uses the user id read from
                // the session.
                if (message.data !is IMGiftData && message.isFromMe(myUserId)) {
                    view.scheduleUISafe { view.handleFreeCardMessage(message) }
                }
            }
        }
        return message
    }
}
