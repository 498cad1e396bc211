package qsbk.app.stream.model;

/**
 * A coloured system notice (p 888).
 */
public class LiveSystemColorMessage extends LiveMessage {
}
