/*
 * Callbacks the message processors use on the chat screen for free card messages, gift data and
 * level updates, with scheduleUISafe for work that touches views.
 */
package app.im.chat

import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMGiftData

/**
 * The chat screen as the receive processors see it.
 */
interface ChatView {
    /** Runs block on the UI thread while the screen is alive. */
    fun scheduleUISafe(block: () -> Unit)

    fun handleFreeCardMessage(message: IMChatMessage)

    fun handleGiftMessage(data: IMGiftData)

    fun updateUserLevel(level: Int)
}
