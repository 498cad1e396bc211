// Stand-in for the VAP animation player's logger (the player is not served): it hands the player's
// messages to the app's IALog; debug messages only when debug is on.
package com.tencent.qgame.animplayer.util;

public class ALog {

    public static final ALog INSTANCE = new ALog();

    private boolean mDebug;
    private IALog mLog;

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setLog(IALog log) {
        mLog = log;
    }

    public void d(String tag, String msg) {
        if (mDebug && mLog != null) {
            mLog.d(tag, msg);
        }
    }

    public void e(String tag, String msg, Throwable tr) {
        if (mLog != null) {
            mLog.e(tag, msg, tr);
        }
    }
}
