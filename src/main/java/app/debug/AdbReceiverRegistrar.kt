/*
 * Registers and unregisters one AdbImBroadcastReceiver on the given context for ADB_ACTION, and
 * skips both steps outside dev mode.
 */
package app.debug

import android.content.Context
import android.content.IntentFilter
import app.config.AppConfig

class AdbReceiverRegistrar(val context: Context) {
    private var mImAdbBroadcastReceiver: AdbImBroadcastReceiver? = null

    fun register() {
        if (!AppConfig.isDevMode()) {
            return
        }
        val filter = IntentFilter()
        mImAdbBroadcastReceiver = AdbImBroadcastReceiver()
        filter.addAction(AdbImBroadcastReceiver.ADB_ACTION)
        context.registerReceiver(mImAdbBroadcastReceiver, filter)
    }

    fun unregister() {
        if (!AppConfig.isDevMode()) {
            return
        }
        // Calling register twice replaces the field, so only the most recently registered receiver
        // is unregistered here.
        context.unregisterReceiver(mImAdbBroadcastReceiver)
        mImAdbBroadcastReceiver = null
    }
}
