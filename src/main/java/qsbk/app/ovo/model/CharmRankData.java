/*
 * Serializable model for one charm-rank entry. Each field maps to a short JSON key through
 * matching Jackson and Gson annotations. The getters turn template-plus-path pairs into full URLs.
 */
package qsbk.app.ovo.model;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import app.common.ConfigManager;

@Keep
public class CharmRankData implements Serializable {
    /**
     * Fixed serialVersionUID so serialized instances stay readable while the field set is
     * compatible.
     */
    private static final long serialVersionUID = 1064771070792860736L;

    @JsonProperty("r")
    @SerializedName("r")
    public int rank;

    @JsonProperty("n")
    @SerializedName("n")
    public String nickname;

    @JsonProperty("a")
    @SerializedName("a")
    public String avatar;

    @JsonProperty("t")
    @SerializedName("t")
    public String avatarTemplate;

    @JsonProperty("l")
    @SerializedName("l")
    public int level;

    @JsonProperty("la")
    @SerializedName("la")
    public int anchorLevel;

    @JsonProperty("d")
    @SerializedName("d")
    public String badge;

    @JsonProperty("s")
    @SerializedName("s")
    public long source;

    @JsonProperty("p")
    @SerializedName("p")
    public long platformId;

    @JsonProperty("b")
    @SerializedName("b")
    public long originId;

    @JsonProperty("c")
    @SerializedName("c")
    public long couponCount;

    @JsonProperty("u")
    @SerializedName("u")
    public int upNum;

    @JsonProperty("f")
    @SerializedName(value = "avatarBorderPath", alternate = "f")
    public String avatarBorderPath;

    @JsonProperty("pt")
    @SerializedName(value = "avatarBorderTemplate", alternate = "pt")
    public String avatarBorderTemplate;

    @JsonProperty("fl")
    @SerializedName("fl")
    public int familyLevel;

    @JsonProperty("nj")
    @SerializedName("nj")
    public int notJump;

    @JsonProperty("nl")
    @SerializedName("nl")
    public int nobelLevel;

    /**
     * Has no annotation, so both libraries map it by its field name "live".
     */
    public boolean live;

    /**
     * 获取头像框的网络地址
     */
    public String getAvatarBorderUrl() {
        // Joins avatarBorderTemplate and avatarBorderPath through ConfigManager.templateReplace.
        return ConfigManager.templateReplace(avatarBorderTemplate, avatarBorderPath);
    }

    @Nullable
    public String getAvatarUrl() {
        // Joins avatarTemplate and avatar the same way as the border URL.
        return ConfigManager.templateReplace(avatarTemplate, avatar);
    }

    public long getUid() {
        // The uid is the origin id "b", not the platform id "p".
        return originId;
    }
}
