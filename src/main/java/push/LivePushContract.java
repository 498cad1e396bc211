/*
 * What the push and call code needs from the anchor page: anchor data, quality, start, reset,
 * close, suspend and resume, and phone call states.
 */
package push;

import qsbk.app.core.model.User;

/**
 * What the push stream and the call listener need from the anchor's live page.
 */
public interface LivePushContract {
    User getAnchor();

    long getAnchorId();

    boolean isHighQuality();

    void onSwitchPixel();

    void toStartLive();

    void resetPushState();

    void passiveCloseLive();

    void doAnchorSuspend();

    void doAnchorContinue();

    void onCallIdle();

    void onCallOffHook();
}
