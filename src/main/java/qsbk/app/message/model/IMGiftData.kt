/*
 * Gson-mapped wrapper holding one GiftData under "gift"; gift stays null when nothing sets it.
 */
package qsbk.app.message.model

import com.google.gson.annotations.SerializedName
import qsbk.app.core.model.GiftData

/**
 * The gift a chat message carries.
 */
class IMGiftData {
    @SerializedName("gift")
    var gift: GiftData? = null

    override fun toString(): String = "IMGiftData(gift=$gift)"
}
