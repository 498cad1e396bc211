/*
 * Dial signalling message for the one-to-one call. The type constants below go into content.type,
 * and the payload travels under the short key "m".
 */
package qsbk.app.ovo.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import session.UserSession;

import qsbk.app.stream.model.LiveMessageBase;

public class LiveDialRequestMessage extends LiveMessageBase {
    public static final int DIAL = 1;       //拨号
    public static final int CLOSE = 2;      //关闭拨号
    public static final int ACCEPT = 3;     //接受
    public static final int RECONNECT = 4;  //重连
    public static final int ANCHOR_DIAL = 5;    //主播拨号
    public static final int USER_ACCEPT = 6;    //user端接单
    public static final int CHARGE_SUCCESS = 7; //user端充值成功
    public static final int HEART_BEAT = 999;   //心跳

    @JsonProperty("m")
    @SerializedName("m")
    public LiveDialRequestMessageContent content;

    /**
     * Leaves content null until it is filled in, for example when the message is read from JSON.
     */
    public LiveDialRequestMessage() {
    }

    public LiveDialRequestMessage(int type, long roundId, long anchorId, long anchorSource, long userId, long userSource, int callType) {
        // Stamps the current user's platform id and the fixed value 121 through the base
        // constructor, then copies every argument into a new content object.
        super(UserSession.getUserPlatformId(), 121);
        content = new LiveDialRequestMessageContent();
        content.type = type;
        content.roundId = roundId;
        content.anchorId = anchorId;
        content.anchorSource = anchorSource;
        content.userId = userId;
        content.userSource = userSource;
        content.callType = callType;
    }
}
