/*
 * Keeps one IMClient for the whole process; login signs it in with UserSession's current user id,
 * and logout signs it out.
 */
package qsbk.app.message

import session.UserSession

/**
 * Entry to the app's IM client; the client is signed in as the logged-in user.
 */
object IMKit {

    private val client = IMClient()

    @JvmStatic
    fun client(): IMClient = client

    @JvmStatic
    fun login() {
        client.login(UserSession.userId)
    }

    @JvmStatic
    fun logout() {
        client.logout()
    }
}
