/*
 * Holds only the user id, which is fixed at construction and read through getMyUserId.
 */
package app.im.core

/**
 * The signed-in IM user that received messages are processed for.
 */
class ChatSession(private val myUserId: Long) {

    fun getMyUserId(): Long = myUserId
}
