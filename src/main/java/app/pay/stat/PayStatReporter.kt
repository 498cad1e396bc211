/*
 * Sends a statistics event when a recharge reminder dialog button is clicked.
 */
package app.pay.stat

import android.text.TextUtils
import app.stats.StatServiceHelper
import java.util.HashMap

/**
 * 支付相关了打点统计Reporter
 */
object PayStatReporter {
    private const val TAG = "PayStat"

    /**
     * 充值提醒弹窗按钮点击事件
     * @param isConfirm 是否是确认
     * @param from 充值入口
     * */
    @JvmStatic
    fun statPayDialogBtnClick(isConfirm: Boolean, from: String?) {
        // Clicks without an entrance are only logged, so no event is sent with an empty
        // recharge_entrance.
        if (TextUtils.isEmpty(from)) {
            StatServiceHelper.d(TAG, "statPayDialogBtnClick: from is null or empty, return")
            return
        }
        val param = HashMap<String, Any?>()
        // The button type is sent as a Chinese label for confirm or cancel.
        param["button_type"] = if (isConfirm) "确认" else "取消"
        param["recharge_entrance"] = from
        StatServiceHelper.onEvent("mobile_recharge_remind_click", param)
    }
}
