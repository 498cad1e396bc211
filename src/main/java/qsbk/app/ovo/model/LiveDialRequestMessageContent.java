/*
 * Plain public fields with no logic; because it is Serializable, the whole payload can go into an
 * Intent or Bundle extra.
 */
package qsbk.app.ovo.model;

import java.io.Serializable;

/**
 * Payload of a 1v1 dial message: what happens (LiveDialRequestMessage's constants), the round, both
 * sides and the call type.
 */
public class LiveDialRequestMessageContent implements Serializable {
    public int type;
    public long roundId;
    public long anchorId;
    public long anchorSource;
    public long userId;
    public long userSource;
    public int callType;
}
