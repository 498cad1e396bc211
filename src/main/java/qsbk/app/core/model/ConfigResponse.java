/*
 * Server config filled into plain public fields: bitrates, red envelope settings, gift and effect
 * tables, enter animations keyed by gift id, and two gift category lists.
 */
package qsbk.app.core.model;

import java.util.List;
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

    /**
     * 礼物 id -> 礼物；礼物资源按它下载
     */
    public Map<Long, GiftData> allGiftDataMap;
    public List<GiftData> animeEffects;
    public List<GiftData> expressEffects;
    /**
     * 礼物 id -> 进场动画
     */
    public Map<Long, EnterAnim> newSceneAnimMap;
    public List<GiftCategory> giftCategories;
    public List<GiftCategory> audioGiftCategories;
}
