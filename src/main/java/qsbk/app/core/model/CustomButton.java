/*
 * Gson fills these public fields from the room data. tab_type is mapped by its annotation and the
 * rest by field name. giftPay stays a raw JsonObject, so its keys are read only where it is used.
 */
package qsbk.app.core.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A button of the room's bottom bar as the room data gives it: its type ("gift", "web",
 * "share", "task", "deeplink", ...), a number and a link for the type, and its remote icon.
 */
public class CustomButton {
    @SerializedName("tab_type")
    public String tabType;
    public int param;
    public String url;
    public String icon;
    /**
     * The pay data of a "gift_pay" button ("r", "m"); "r" also tags a deeplink's click.
     */
    @SerializedName("gift_pay")
    public JsonObject giftPay;
    public boolean hide;
}
