/*
 * All fields are public and set by the constructor. selected is not final, so the form can change
 * it in place without building a new item.
 */
package entity;

/**
 * A share platform on the start form: icon, title, platform code and whether it is chosen.
 */
public class ShareItem {
    public int iconRes;
    public String title;
    public int resultCode;
    public boolean selected;

    public ShareItem(int iconRes, String title, int resultCode, boolean selected) {
        this.iconRes = iconRes;
        this.title = title;
        this.resultCode = resultCode;
        this.selected = selected;
    }
}
