/*
 * Serializable holder of the four strings a share needs; a field absent from the data stays null.
 */
package qsbk.app.core.model;

import java.io.Serializable;

/**
 * What a live is shared with: title, text, image and link.
 */
public class Share implements Serializable {
    public String title;
    public String caption;
    public String imageUrl;
    public String url;
}
