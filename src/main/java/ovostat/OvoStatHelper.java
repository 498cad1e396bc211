/*
 * Sends the 1v1 room click event through StatServiceHelper with no extra data.
 */
package ovostat;

import app.stats.StatServiceHelper;

/**
 * 1v1 统计。
 */
public class OvoStatHelper {

    public static void statOvoRoomClick() {
        StatServiceHelper.onEvent("ovo_room_click");
    }
}
