package qsbk.app.stream.model;

/**
 * Base of the payloads of room messages.
 */
public class LiveMessageContent {
}
