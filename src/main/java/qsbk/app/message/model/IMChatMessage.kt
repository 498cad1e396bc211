/*
 * Gson-mapped chat message; state holds one of the three companion constants and drives isUnread
 * and isSent.
 */
package qsbk.app.message.model

import com.google.gson.annotations.SerializedName
import qsbk.app.im.model.IMBaseMessage

/**
 * A message of one conversation: text, or a gift when [gift] is set.
 */
class IMChatMessage : IMBaseMessage() {
    @SerializedName("contactId")
    var contactId: Long = 0

    /**
     * A message created without setting state counts as unread, so isUnread is true right after
     * IMChatMessage().
     */
    @SerializedName("state")
    var state: Int = STATE_UNREAD

    @SerializedName("gift")
    var gift: IMGiftData? = null

    /** The payload: the gift, else the text. */
    val data: Any?
        get() = gift ?: content

    val isUnread: Boolean
        get() = state == STATE_UNREAD

    val isSent: Boolean
        get() = state == STATE_SENT

    /**
     * Compares the sender id with the given id; for example, from 5 and userId 5 gives true.
     */
    fun isFromMe(userId: Long): Boolean = from == userId

    override fun toString(): String = "IMChatMessage(contactId=$contactId, state=$state, from=$from, data=$data)"

    companion object {
        const val STATE_UNREAD = 0
        const val STATE_READ = 1
        const val STATE_SENT = 2
    }
}
