/*
 * Keeps the server configuration in memory, persists it in AppPrefs as raw JSON, and answers
 * lookups for gifts, categories, entry animations and red-envelope settings from it. getConfig
 * loads the stored copy lazily. updateConfigInfo fetches a new one and replaces both copies only
 * when the response parses. Each successful fetch also compares the gifts it marks locked with the
 * locked ids saved last time for the same anchor, to find gifts that were just unlocked, and then
 * asks GiftResSync to check gift resources. All lookups return null while no config is available.
 */
package app.common;

import android.text.TextUtils;

import org.json.JSONArray;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import entity.RedEnvelopesConfig;
import http.HttpRequest;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;

/**
 * 应用配置：从服务器获取，保存在 AppPrefs.configInfo 中。
 */
public class ConfigManager {

    private static final String TAG = "ConfigManager";
    private static final String URL_CONFIG = "https://api.app.example/v1/config/info";

    private static final ConfigManager sInstance = new ConfigManager();

    /**
     * This is null until the config is loaded from AppPrefs or fetched, and deleteConfigAndUpdate
     * resets it.
     */
    private ConfigResponse mConfig;

    /**
     * 非直播模式下要下载资源的视频礼物与单个礼物
     */
    public Collection<GiftData> mVideoGiftData;
    public Collection<GiftData> mOneGiftData;

    /**
     * 每次加载配置时新解锁的礼物 id，按主播 id（-1 为不绑定主播）
     */
    private final Map<Long, Set<Long>> mNewUnlockGiftIds = new HashMap<>();

    public static ConfigManager instance() {
        return sInstance;
    }

    /**
     * 模板中的 "{}" 换成 value；模板为空时返回 value。
     */
    public static String templateReplace(String template, String value) {
        // A null value is returned as it is, and a template without "{}" comes back unchanged. For
        // example, "{} coins" with "5" gives "5 coins".
        if (TextUtils.isEmpty(template) || value == null) {
            return value;
        }
        return template.replace("{}", value);
    }

    public ConfigResponse getConfig() {
        // When the stored text does not parse, fromJson yields null, nothing is cached and the
        // next call tries again.
        if (mConfig == null) {
            mConfig = AppRuntime.fromJson(AppPrefs.INSTANCE.getConfigInfo(), ConfigResponse.class);
        }
        return mConfig;
    }

    public RedEnvelopesConfig getRedEnvelopesConfig() {
        ConfigResponse config = getConfig();
        return config != null ? config.redEnvelopesConfig : null;
    }

    public void deleteConfigAndUpdate() {
        // The old config is dropped from memory and storage before the forced fetch, so a failed
        // fetch leaves no old config behind.
        mConfig = null;
        AppPrefs.INSTANCE.setConfigInfo("");
        updateConfigInfo(true);
    }

    public void updateConfigInfo(boolean force) {
        updateConfigInfo(force, null);
    }

    /**
     * force 为 false 时已有配置则不请求；anchor 为主播时带上主播 id。
     */
    public void updateConfigInfo(boolean force, User anchor) {
        // Without force, an existing config only triggers the gift resource check and nothing is
        // requested.
        if (!force && getConfig() != null) {
            GiftResSync.checkUpdate(false);
            return;
        }
        HttpRequest.get(URL_CONFIG).tag(TAG).silent()
                .param("anchor_id", anchor != null ? anchor.getOriginIdStr() : null)
                .onSuccess(body -> {
                    // The whole body is both parsed and stored, so the persisted text is exactly
                    // what getConfig parses on the next launch.
                    String json = body.toString();
                    ConfigResponse config = AppRuntime.fromJson(json, ConfigResponse.class);
                    // A body that fails to parse changes nothing: the old config, the stored text
                    // and the locked-gift records all stay.
                    if (config != null) {
                        mConfig = config;
                        AppPrefs.INSTANCE.setConfigInfo(json);
                        // 直播榜单开关
                        AppPrefs.INSTANCE.setConfigGiftRankOn(body.optInt("gift_rank_on"));
                        // Configs fetched without an anchor are recorded under -1.
                        recordLockedGifts(anchor != null ? anchor.getOriginId() : -1, config);
                        GiftResSync.checkUpdate(false);
                    }
                })
                .request();
    }

    public Map<Long, EnterAnim> getEnterAnimMap() {
        ConfigResponse config = getConfig();
        return config != null ? config.newSceneAnimMap : null;
    }

    public List<GiftCategory> getGiftCategories() {
        ConfigResponse config = getConfig();
        return config != null ? config.giftCategories : null;
    }

    public List<GiftCategory> getAudioGiftCategories() {
        ConfigResponse config = getConfig();
        return config != null ? config.audioGiftCategories : null;
    }

    public GiftData getGiftDataById(long giftId) {
        ConfigResponse config = getConfig();
        // The lookup goes by map key only, and a missing map or id gives null.
        return config != null && config.allGiftDataMap != null ? config.allGiftDataMap.get(giftId) : null;
    }

    public GiftData getGiftDataFromAnimEffect(long giftId) {
        ConfigResponse config = getConfig();
        if (config != null && config.animeEffects != null) {
            // This is a linear scan in which the first matching id wins and null entries are
            // skipped.
            for (GiftData giftData : config.animeEffects) {
                if (giftData != null && giftData.getId() == giftId) {
                    return giftData;
                }
            }
        }
        return null;
    }

    /**
     * 记下这份配置（anchorId 为 -1 时是不绑定主播的那份）锁定的礼物；上次记下的锁定礼物中，这次不再锁定的是新解锁的。
     */
    private void recordLockedGifts(long anchorId, ConfigResponse config) {
        String lockedIds = anchorId == -1 ? AppPrefs.getLiveLockedGiftIdsCommon() : AppPrefs.getLiveLockedGiftIdsBindAnchor(anchorId);
        Set<Long> lastLocked = new HashSet<>();
        // Stored text that is not a valid JSON array is logged and treated as empty, so nothing
        // counts as newly unlocked this time.
        try {
            JSONArray array = new JSONArray(TextUtils.isEmpty(lockedIds) ? "[]" : lockedIds);
            for (int i = 0; i < array.length(); i++) {
                lastLocked.add(array.optLong(i));
            }
        } catch (Exception e) {
            Logger.w(TAG, "locked gift ids " + lockedIds);
        }
        Set<Long> newUnlock = new HashSet<>();
        JSONArray locked = new JSONArray();
        if (config.allGiftDataMap != null) {
            for (GiftData giftData : config.allGiftDataMap.values()) {
                // For example, the last saved list is [3, 7], and now gift 3 is locked and gift 7
                // is not: 3 is saved again and 7 becomes newly unlocked. Gifts missing from the
                // new map are dropped without being reported.
                if (giftData.locked) {
                    locked.put(giftData.getId());
                } else if (lastLocked.contains(giftData.getId())) {
                    newUnlock.add(giftData.getId());
                }
            }
        }
        // This replaces the previous set for this anchor rather than adding to it.
        mNewUnlockGiftIds.put(anchorId, newUnlock);
        // The new locked list overwrites the old one, so the next load compares against this
        // config.
        if (anchorId == -1) {
            AppPrefs.setLiveLockedGiftIdsCommon(locked.toString());
        } else {
            AppPrefs.setLiveLockedGiftIdsBindAnchor(anchorId, locked.toString());
        }
    }

    /**
     * 最近一次为该主播（-1 为不绑定主播）加载配置时新解锁的礼物。
     */
    public boolean isNewUnlockGift(long anchorId, long giftId) {
        Set<Long> ids = mNewUnlockGiftIds.get(anchorId);
        return ids != null && ids.contains(giftId);
    }
}
