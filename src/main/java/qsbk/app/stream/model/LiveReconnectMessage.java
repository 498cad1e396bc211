package qsbk.app.stream.model;

/**
 * The server asks the room to reconnect (p 11).
 */
public class LiveReconnectMessage extends LiveMessage {
}
