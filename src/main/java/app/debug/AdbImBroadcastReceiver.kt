/*
 * Turns a broadcast that carries a JSON string extra "msg" into an IMBaseMessage and hands it to
 * the IM client's onMessageGet, as if it had arrived over the connection. It does nothing outside
 * dev mode, and it reports a missing or unparsable payload through a log line and a long toast.
 */
package app.debug

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.common.Logger
import app.common.ToastUtils
import app.config.AppConfig
import app.json.GsonHolder
import qsbk.app.im.model.IMBaseMessage
import qsbk.app.message.IMKit

/**
 * 模拟IM消息的广播，仅在开发模式下生效
 */
class AdbImBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            intent?.let {
                // The dev-mode check runs on every broadcast, not only at registration, so
                // payloads are dropped whenever dev mode is off.
                if (!AppConfig.isDevMode()) {
                    return
                }
                val msg = it.getStringExtra("msg")
                if (msg.isNullOrBlank()) {
                    Logger.w(TAG, "模拟发送IM消息失败，未找到msg")
                    ToastUtils.Long("模拟发送IM消息失败，未找到msg")
                    return
                }
                // Gson parse errors and any failure inside IMKit.client() or onMessageGet end up
                // here, so a bad payload only logs and toasts.
                try {
                    val client = IMKit.client()
                    val imMsg = GsonHolder.gson.fromJson(msg, IMBaseMessage::class.java)
                    Logger.d(TAG, "模拟发送IM消息: $imMsg")
                    client.onMessageGet(imMsg)
                } catch (e: Exception) {
                    Logger.w(TAG, "模拟发送IM消息失败 ${e.message}")
                    ToastUtils.Long("模拟发送IM消息失败 ${e.message}")
                    e.printStackTrace()
                }
            }
        }
    }

    companion object {
        const val TAG = "adb"
        /**
         * Action that AdbReceiverRegistrar adds to its IntentFilter.
         */
        const val ADB_ACTION = "android.intent.action.adb_im"
    }
}
