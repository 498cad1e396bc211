/*
 * An immutable row that pairs a type code with the list of Video items shown sideways in it.
 */
package listmodel;

import java.util.List;

import qsbk.app.remix.model.Video;

/**
 * 列表中的一行横向子列表，type 6 为推荐直播。
 */
public class ListItem {

    public final int type;
    public final List<Video> list;

    public ListItem(int type, List<Video> list) {
        this.type = type;
        this.list = list;
    }
}
