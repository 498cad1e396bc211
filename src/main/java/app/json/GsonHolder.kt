/*
 * Builds one Gson with a deserializer for IMBaseMessage that reads the numeric "type" field and
 * parses the JSON into the matching class.
 */
package app.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import qsbk.app.im.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMUserUpgradeMessage

/**
 * The app's shared Gson; IM messages are read as the subtype their "type" names.
 */
object GsonHolder {

    private val plain = Gson()

    @JvmStatic
    val gson: Gson = GsonBuilder()
            .registerTypeAdapter(IMBaseMessage::class.java, JsonDeserializer { json, _, _ ->
                val type = json.asJsonObject.get("type")?.asInt ?: 0
                // A second, plain Gson parses the chosen class, so this deserializer is not
                // entered again for it. A missing type reads as 0, and any unmatched value gives a
                // plain IMBaseMessage.
                plain.fromJson(json, when (type) {
                    IMBaseMessage.TYPE_CHAT -> IMChatMessage::class.java
                    IMBaseMessage.TYPE_USER_UPGRADE -> IMUserUpgradeMessage::class.java
                    else -> IMBaseMessage::class.java
                })
            })
            .create()
}
