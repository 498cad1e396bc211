/*
 * Gson model for one IM server message. Fields keep their defaults when the JSON lacks them, so a
 * type of 0 or a from of 0 means the field was absent.
 */
package qsbk.app.im.model

import com.google.gson.annotations.SerializedName

/**
 * A message received from the IM server (Gson model).
 */
open class IMBaseMessage {
    /** Sender's user id. */
    @SerializedName("from")
    var from: Long = 0

    @SerializedName("content")
    var content: String? = null

    /** [TYPE_CHAT], [TYPE_USER_UPGRADE], or 0 for any other message. */
    @SerializedName("type")
    var type: Int = 0

    /**
     * Lists the type, sender and content, for logging.
     */
    override fun toString(): String = "IMBaseMessage(type=$type, from=$from, content=$content)"

    companion object {
        const val TYPE_CHAT = 1
        const val TYPE_USER_UPGRADE = 2
    }
}
