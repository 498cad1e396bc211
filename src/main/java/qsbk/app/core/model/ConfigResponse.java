package qsbk.app.core.model;

import java.util.Map;

import entity.RedEnvelopesConfig;

/**
 * 服务器下发的应用配置。
 */
public class ConfigResponse {

    /**
     * 清晰度 -> 推流码率
     */
    public Map<String, Integer> bitrateMap;

    public RedEnvelopesConfig redEnvelopesConfig;
}
