package qsbk.app.stream.model;

/**
 * A message could not be sent (p 9).
 */
public class LiveSendErrorMessage extends LiveMessage {
}
