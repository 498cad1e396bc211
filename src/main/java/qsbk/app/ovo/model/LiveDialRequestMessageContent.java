package qsbk.app.ovo.model;

/**
 * Payload of a dial request; type is one of the LiveDialRequestMessage constants.
 */
public class LiveDialRequestMessageContent {
    public int type;
    public long roundId;
    public long anchorId;
    public long anchorSource;
    public long userId;
    public long userSource;
    public int callType;
}
