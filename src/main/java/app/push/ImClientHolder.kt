/*
 * Supplies a shared MessageProcessor that the IM client runs on incoming messages before handling
 * them. It returns the message unchanged and may raise a system notification as a side effect.
 */
package app.push

import app.NotificationHelper
import app.common.AppRuntime
import app.im.base.MessageProcessor
import app.im.core.ChatSession
import qsbk.app.im.model.IMBaseMessage
import qsbk.app.remix.R

/**
 * Holds the receive processors the app adds to the IM client.
 */
class ImClientHolder {

    companion object {
        /**
         * Posts a notification for each message someone else sent; NotificationHelper skips it on
         * screens that close the notification gate.
         */
        val notificationProcess: MessageProcessor = object : MessageProcessor() {
            override suspend fun preProcessMessage(session: ChatSession, message: IMBaseMessage): IMBaseMessage {
                val content = message.content
                // Messages whose sender equals the session's own user id are skipped, and so are
                // messages with null or empty content, because there is nothing to show.
                if (message.from != session.getMyUserId() && !content.isNullOrEmpty()) {
                    val context = AppRuntime.getInstance().appContext
                    NotificationHelper.instance().showNotification(context, "im", context.getString(R.string.app_name),
                            content, System.currentTimeMillis(), null)
                }
                return message
            }
        }
    }
}
