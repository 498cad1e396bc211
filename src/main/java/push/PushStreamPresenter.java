/*
 * Controls the push of the local stream: check its state, start it with a url and stream id, stop
 * it, and update its encoding.
 */
package push;

/**
 * Pushes the local stream to a url.
 */
public interface PushStreamPresenter {
    boolean isPushing();

    void startPush(String url, String streamId);

    /**
     * @param all true when the live ends, false when the push only pauses
     */
    void stopPush(boolean all);

    void updateVideoEncodeParam();
}
