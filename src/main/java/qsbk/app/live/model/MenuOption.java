/*
 * Gson target for a menu entry. MenuOptionAdapter shows its title; show_dot maps into dot, which
 * showDot returns.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

/**
 * An entry of the room's menu: type 1 the anchor's tasks (punch-in), 2 a web page, 3 a
 * full-screen web page; below 1 it is not shown.
 */
public class MenuOption {
    public int type;
    public String title;
    public String icon;
    public String addr;
    @SerializedName("show_dot")
    public boolean dot;

    public boolean showDot() {
        return dot;
    }
}
