/*
 * Inspects chat messages for the open conversation and, when one carries gift data with a gift id
 * and is unread or sent, queues the view's gift handling with that data. Every exit returns the
 * same message object, so this processor only adds a side effect to the chain.
 */
package app.im.processor

import app.im.base.MessageProcessor
import app.im.chat.ChatView
import app.im.core.ChatSession
import qsbk.app.im.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMContact
import qsbk.app.message.model.IMGiftData

import app.common.Logger

class GiftReceiveProcessor(val view: ChatView, val contact: IMContact?) : MessageProcessor() {
    override suspend fun preProcessMessage(session: ChatSession, message: IMBaseMessage): IMBaseMessage {
        if (message !is IMChatMessage) {
            return message
        }

        // A null contact gives a null id, so only messages whose own contactId is also null pass;
        // any mismatch is just logged.
        if (message.contactId != contact?.contactId) {
            Logger.w("im-gift", "GiftReceiveProcessor processMessage 数据库未读消息，不是同一个contactId，消息contactId=${message.contactId}，当前会话contactId=${contact?.contactId}，IM礼物消息状态${(message).state}，${message.data}", true)
            return message
        }

        Logger.d("im-gift", "GiftReceiveProcessor processMessage IM礼物消息状态=${message.state}，${message.data} ${Thread.currentThread().name}", true)

        if (message.data == null) return message

        when (message.data) {
            is IMGiftData -> {
            }

            else -> return message
        }

        val giftData = message.data as IMGiftData
        val gift = giftData.gift ?: return message

        val giftId = gift.giftId

        if (giftId == null) {
            // Only unread or sent messages reach the view; any other state is logged and skipped.
            return message
        } else if (!message.isUnread && !message.isSent) {
            // 不是未读或者发送状态消息
            Logger.w("im-gift", "playIMGiftMessageAnim 不是unread或sent消息,state=${(message).state}), message=$message")
            return message
        }

        view.scheduleUISafe { view.handleGiftMessage(message.data as IMGiftData) }
        return message
    }
}
