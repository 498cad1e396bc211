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

    override fun toString(): String = "IMBaseMessage(from=$from, content=$content)"
}
