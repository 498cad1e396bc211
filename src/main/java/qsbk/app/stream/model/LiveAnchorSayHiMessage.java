package qsbk.app.stream.model;

/**
 * The anchor says hi to a viewer (p 163).
 */
public class LiveAnchorSayHiMessage extends LiveMessage {
}
