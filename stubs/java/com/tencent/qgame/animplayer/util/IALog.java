// Stand-in for the VAP animation player's log interface (the player is not served).
package com.tencent.qgame.animplayer.util;

public interface IALog {

    void i(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
