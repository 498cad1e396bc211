package session

import app.AccountManager
import qsbk.app.core.model.User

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
}
