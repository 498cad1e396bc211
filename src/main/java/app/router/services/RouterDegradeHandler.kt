package app.router.services

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard

/**
 * 路由丢失时的兜底处理，返回 true 表示已处理。
 */
object RouterDegradeHandler {

    /** 本版本没有可替代的页面，交给调用方记录并上报。 */
    fun onLost(context: Context?, postcard: Postcard): Boolean = false
}
