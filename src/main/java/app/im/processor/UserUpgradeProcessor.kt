/*
 * Forwards the level from user-upgrade messages to the view's level update, returning the message
 * unchanged and ignoring other message types.
 */
package app.im.processor

import app.im.base.MessageProcessor
import app.im.chat.ChatView
import app.im.core.ChatSession
import qsbk.app.im.model.IMBaseMessage
import qsbk.app.message.model.IMUserUpgradeMessage

class UserUpgradeProcessor(val view: ChatView) : MessageProcessor() {
    override suspend fun preProcessMessage(session: ChatSession, message: IMBaseMessage): IMBaseMessage {
        when (message) {
            is IMUserUpgradeMessage -> {
                // An upgrade message without data is passed on with no view update.
                val upgradeMessage = message.data ?: return message
                view.scheduleUISafe { view.updateUserLevel(upgradeMessage.level) }
            }

            else -> {
                // do nothing
            }
        }
        return message
    }
}
