/*
 * Serializable, so it can be put into an Intent or Bundle as one value, both caller flags
 * included. roomId and callOnHold come from snake_case keys; the other fields come by their own
 * names.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A one-to-one call anchor's state from the server, plus the two flags the caller sets before
 * opening the call screen.
 */
public class Ovo implements Serializable {

    public User author;

    @SerializedName("room_id")
    public long roomId;

    public int price;

    public int privilege;

    @SerializedName("call_on_hold")
    public int callOnHold;

    public boolean isIgnorePriceDialog;

    public boolean isFromInviteGuide;
}
