package qsbk.app.message.model

/**
 * The other side of a conversation.
 */
class IMContact(val contactId: Long)
