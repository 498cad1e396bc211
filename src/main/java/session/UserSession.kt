/*
 * A Kotlin object that reads the login state, user and token from AccountManager on every call, so
 * nothing is cached here. It also starts the live room and rank pages. Most members are
 * @JvmStatic, so Java can call them on the class; isLogin is not, so Java reaches it through
 * get().
 */
package session

import android.app.Activity
import android.content.Intent
import app.AccountManager
import qsbk.app.core.model.CommonVideo
import qsbk.app.core.model.User
import qsbk.app.live.ui.LivePullActivity
import qsbk.app.live.ui.LiveRankActivity

/**
 * 当前登录会话，委托给 AccountManager。
 */
object UserSession {

    @JvmStatic
    fun get(): UserSession = this

    fun isLogin(): Boolean = AccountManager.getInstance().isLogin

    @JvmStatic
    fun getUser(): User? = AccountManager.getInstance().user

    /** 当前用户的 originId，未登录时为 0 */
    @JvmStatic
    val userId: Long
        get() = AccountManager.getInstance().userId

    @JvmStatic
    fun getUserIdStr(): String = AccountManager.getInstance().userIdStr

    @JvmStatic
    fun getUserOriginStr(): String = getUser()?.originStr ?: ""

    @JvmStatic
    fun getUserOriginIdStr(): String = getUserIdStr()

    @JvmStatic
    fun getUserPlatformId(): Long = getUser()?.platformId ?: 0

    @JvmStatic
    fun getUserPlatformIdStr(): String = getUserPlatformId().toString()

    @JvmStatic
    fun getToken(): String? = AccountManager.getInstance().token

    @JvmStatic
    fun getUserName(): String = getUser()?.name ?: ""

    /** 进直播间观看：extras live、from、position、extra_json_data */
    @JvmStatic
    fun toLive(activity: Activity?, live: CommonVideo?, from: String?, position: Int, requestCode: Int, extraJson: String?) {
        // A null activity or live returns without starting anything and without a result.
        if (activity == null || live == null) return
        val intent = Intent(activity, LivePullActivity::class.java)
            .putExtra("live", live)
            .putExtra("from", from)
            .putExtra("position", position)
            .putExtra("extra_json_data", extraJson)
        // Started for a result, so the outcome reaches the caller's onActivityResult with
        // requestCode.
        activity.startActivityForResult(intent, requestCode)
    }

    /** 主播榜 */
    fun toLiveRank(activity: Activity?) = toRank(activity, "live")

    /** 魅力榜 */
    fun toCharmRank(activity: Activity?) = toRank(activity, "charm")

    private fun toRank(activity: Activity?, type: String) {
        // The rank page reads "type", "live" or "charm"; a null activity is a no-op.
        activity?.startActivity(Intent(activity, LiveRankActivity::class.java).putExtra("type", type))
    }
}
