/*
 * Gson-mapped level-up message whose nested Data carries the new level under "level"; level reads
 * 0 until set.
 */
package qsbk.app.message.model

import com.google.gson.annotations.SerializedName
import qsbk.app.im.model.IMBaseMessage

/**
 * Tells the user their level went up.
 */
class IMUserUpgradeMessage : IMBaseMessage() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("level")
        var level: Int = 0
    }
}
