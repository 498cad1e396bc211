package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import entity.RedEnvelopesConfig;

/**
 * The app config from the server.
 */
public class ConfigResponse {
    /**
     * Push bitrates by quality.
     */
    @SerializedName("bitrate_map")
    public Map<String, Integer> bitrateMap;
    @SerializedName("red_envelopes")
    public RedEnvelopesConfig redEnvelopes;
}
