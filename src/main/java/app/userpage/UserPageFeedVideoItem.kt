/*
 * Pairs an optional feed list with an optional user. of() is a static factory for Java callers
 * that forwards both values, each defaulting to null.
 */
package app.userpage

import qsbk.app.core.model.FeedItem
import qsbk.app.core.model.User

data class UserPageFeedVideoItem(
    val feedItems: List<FeedItem>? = null,
    val user: User? = null) {

    companion object {
        @JvmStatic
        fun of(feedItems: List<FeedItem>? = null,
               user: User? = null): UserPageFeedVideoItem {
            return UserPageFeedVideoItem(feedItems, user)

        }
    }
}
