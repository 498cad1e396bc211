/*
 * Each callback marks one push stream event and carries no data.
 */
package push;

/**
 * Callbacks of a push stream: entered the room, buffering, connected, failed.
 */
public interface StreamEventListener {
    void onEnterRoom();

    void onBuffering();

    void onConnect();

    void onError();
}
