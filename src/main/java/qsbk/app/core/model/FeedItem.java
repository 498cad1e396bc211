/*
 * A post whose author string getters return an empty string when author is null, so callers never
 * dereference a missing author; getAuthorIdStr gives the author's originId, not platformId.
 */
package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A post of a feed and its author.
 */
public class FeedItem implements Serializable {

    public long id;
    public User author;

    public String getIdStr() {
        return String.valueOf(id);
    }

    public String getAuthorIdStr() {
        return author == null ? "" : author.getOriginIdStr();
    }

    public String getAuthorName() {
        return author == null ? "" : author.getName();
    }
}
