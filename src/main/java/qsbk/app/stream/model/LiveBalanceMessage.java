package qsbk.app.stream.model;

/**
 * The user's balance changed (p 14 and 202).
 */
public class LiveBalanceMessage extends LiveMessage {
}
