/*
 * Stores app settings and flags in MMKV key-value stores, grouped by store id (launch, user,
 * pref_1, pref_2, live, im, push, feed, config, ovo and a few single-purpose stores). Generic
 * accessors pass a key, a typed default and an optional store id on to MmkvStore. The many `var`
 * properties delegate to MmkvProperty with a fixed key, default and store id. Helper methods build
 * composite keys from a prefix plus a user id, anchor id, tag or the current day. `initialize`
 * must run first: it starts MMKV and then, once per install, copies the legacy SharedPreferences
 * file "ye" into a temporary MMKV store.
 */
package app.common

import android.content.Context
import com.tencent.mmkv.MMKV
import session.UserSession

/**
 * app特定的key值的sp
 */
object AppPrefs {

    /**
     * Key and store names are the identifiers MMKV persists under. Any string that reaches a read
     * or write must stay the same across releases, because data written under an old key or store
     * id is not found under a new one.
     */
    private const val UPDATE = "update"
    private const val USER_PROTOCOL_CHECK_BOX = "login_user_protocol_checkbox"
    private const val USER_PRIVACY_POLICY = "user_privacy_policy"
    private const val USER_PRIVACY_POLICY_ON = "user_privacy_policy_on"
    private const val USER_AUTH = "user_auth"
    private const val USER_AUTH_ON = "user_auth_on"
    private const val START_PAGE_STAT = "start_page_stat"
    private const val START_PAGE_INDEX = "start_page_index"
    private const val LOGIN_PAGE_VIDEO_URL = "login_page_video_url"
    private const val OVO_CALL_ON_HOLD = "1v1_call_on_hold"
    private const val OVO_CAMERA_OPEN = "1v1_camera_open"
    /**
     * Public so other code can reach the same entry through the generic accessors. It must be
     * paired with OVO_FILE_NAME to hit the value that the ovoBeautySettingRemind property reads
     * and writes.
     */
    const val OVO_BEAUTY_SETTING_REMIND = "ovo_beauty_setting_remind"
    private const val OVO_LIVE_TIPS = "ovo_live_tips"
    private const val OVO_FREE_CARD_NEW = "ovo_free_card_new"
    private const val OVO_ROOM_ID = "1v1_config"
    private const val OVO_PRICE = "1v1_price"
    private const val OVO_PRIVILEGE = "1v1_privilege"
    private const val OVO_ON = "1v1_on"
    private const val OVO_GUIDE_TYPE = "1v1_guide_type"
    private const val OVO_TAB_CLICK = "1v1_tab_click"
    private const val USER = "user" //个人信息
    private const val TOKEN = "token"
    private const val DID = "_did_"
    private const val HAS_SHOW_UNLOGIN_REMIND = "_has_show_unlogin_remind_"
    private const val IM_ACTIVE_ON = "im_active_on"
    private const val MESSAGE_UNREAD = "message_unread"
    private const val PHONE_BIND = "user_phone_bind"
    private const val BALANCE = "balance"
    private const val CHAT_EFFECT_ID = "chat_effect_id"
    private const val PACKAGE_COIN = "package_coin"
    private const val CERTIFICATE = "certificate"
    private const val CAN_UNREGISTER = "can_unregister"
    private const val OPEN_APP_AUTO_START_VERSION = "open_app_auto_start_version"
    /**
     * Prefix keys: the caller's key is appended with no separator. For example, key "main" gives
     * "video_bitrate_main" in the media_stream store.
     */
    private const val VIDEO_BITRATE_PREFIX = "video_bitrate_"
    private const val VIDEO_MIN_BITRATE_PREFIX = "video_min_bitrate_"
    private const val VIDEO_RESOLUTION_PREFIX = "video_resolution_"
    private const val DEBUG_SPEED_RESULT = "debug_speed_result"
    private const val PUSH_NAME = "pushName"
    private const val PUSH_TOKEN = "pushToken"
    private const val PUSH_BIND = "pushBind"
    private const val PUSH_USER_BIND = "pushUserBind"
    /**
     * The user id is appended directly, so userId 42 gives "alipay_account_42" and
     * "alipay_name_42". Each user gets separate entries inside the shared user store.
     */
    private const val ALIPAY_ACCOUNT_PREFIX = "alipay_account_"
    private const val ALIPAY_NAME_PREFIX = "alipay_name_"
    private const val FEED_FOLLOW_VIDEO_UNREAD = "follow_video_unread"
    private const val FEED_FOLLOW_LIVE_UNREAD = "follow_live_unread"
    private const val FEED_FOLLOW_VIDEO_NEWEST_ID = "follow_video_newest_id"
    private const val FEED_FOLLOW_LIVE_NEWEST_SCORE = "follow_live_newest_score"
    private const val FEED_RED_DOT_FEATURE = "feed_jingxuan"
    private const val FEED_RED_DOT_FEED_FOLLOW = "feed_follow"
    private const val FEED_RED_DOT_FEED_NEWEST = "feed_newest"
    /**
     * Suffix form: the tag comes first. Tag "home" gives "home_show_up_slide_tips", the same shape
     * that getFeedShowUpSlideTips builds inline.
     */
    private const val FEED_SHOW_UP_SLIDE_TIPS_SUFFIX = "_show_up_slide_tips"
    private const val FEED_DRAFT_TYPE = "feed_draft_type"
    private const val FEED_DRAFT_CONTENT = "feed_draft_content"
    private const val FEED_DRAFT_DATA = "feed_draft_data"
    private const val ACCOUNT = "account_data"
    private const val ACCOUNT_FILE_NAME = "account"
    private const val ADOLESCENT_MODE = "adolescent_mode"
    private const val ADOLESCENT_MODE_REMIND = "adolescent_mode_remind"
    private const val BEAUTY_FILE_NAME = "beauty"
    private const val CHANNEL_OF_FIRST_INSTALL = "channel_of_first_install"
    private const val CLICK_PHONE_BIND = "click_phone_bind"
    private const val CLICK_USER_INVITE_PAGE = "click_user_invite_page"
    private const val CLICK_USER_TASK = "click_user_task"
    private const val CONFIG_ANCHOR_COUPON_RANK_ON = "anchor_coupon_rank_on"
    private const val CONFIG_BAO_PACKAGE_ON = "config_bao_package_on"
    private const val CONFIG_DRAW_PACKAGE_ON = "config_draw_package_on"
    /**
     * Store ids declared public can be passed as `mmkvId` to setValue, getValue, removeValue,
     * containsKey and getAll by code outside this object.
     */
    const val CONFIG_FILE_NAME = "config"
    private const val CONFIG_GIFT_PACKAGE_ON = "config_gift_package_on"
    private const val CONFIG_GIFT_RANK_ON = "gift_rank_on"
    private const val CONFIG_INFO = "config_info_data"
    private const val CONFIG_INFO_FILE_NAME = "config_info"
    private const val CONFIG_ONE_FIRST_ON = "config_one_first_on"
    private const val CONFIG_SWITCH_DISTRIBUTION = "config_switch_distribution"
    private const val CONFIG_USER_COUPON_RANK_ON = "user_coupon_rank_on"
    private const val CUSTOM_AD_RCMD = "custom_ad_rcmd"
    private const val DATING_IS_AUDIO = "is_dating_audio"
    private const val DISTURB_CLICK = "disturb_click"
    private const val DOMAIN_CONFIG = "domain_conf"
    private const val EDIT_CONFIG = "edit_config"
    private const val EDIT_FILE_NAME = "edit"
    private const val FEEDBACK_CONTACT = "feedback_contact"
    const val FEED_FILE_NAME = "feed"
    private const val FILE_NAME_GIFT = "gift"
    private const val FORCE_LAUNCH_CONFIG = "is_force_launch_config"
    private const val IM_ACCOST_ON = "im_say_hi_on"
    /**
     * No property here reads this key; it exists for callers that use the generic accessors with
     * IM_FILE_NAME.
     */
    const val IM_COVER_LAST_MSG_ID = "im_cover_last_msg_id"
    /**
     * Shared by the imDatabaseDebug property and by outside callers, so both address one entry in
     * the im store.
     */
    const val IM_DATABASE_DEBUG = "im_database_debug"
    const val IM_FILE_NAME = "im"
    private const val IM_NOTIFICATION_PERMISSION_COUNT = "im_notification_permission_count"
    private const val IM_NOTIFICATION_PERMISSION_DATE = "im_notification_permission_date"
    private const val IM_NOTIFY_AUDIO = "im_notify_audio"
    private const val IM_NOTIFY_VIBRATE = "im_notify_vibrate"
    private const val IM_SEND_MSG_ID = "im_send_msg_id"
    private const val IM_SHORT_TXT_GUIDE = "im_short_txt_guide"
    private const val INSPECT_MODE = "inspect_mode"
    private const val IN_REVIEW_PREFIX = "review_ver_"
    private const val LAST_FORCE_UPDATE_LAUNCH_CONFIG_TIMESTAMP = "last_force_launch_config_timestamp"
    private const val LAST_LOGIN_UID = "last_login_uid"
    private const val LAUNCH_AUDIO_LIST_SHOW = "launch_audio_list_show"
    private const val LAUNCH_BEAUTY_TIPS = "launch_beauty_tips"
    const val LAUNCH_FILE_NAME = "launch"
    private const val LAUNCH_TAB_BG = "launch_tab_bg"
    private const val LAUNCH_TAB_INDEX = "launch_tab_index"
    private const val LAUNCH_TAB_ORDER = "launch_tab_order"
    private const val LAUNCH_TAB_OVO_DEFAULT_SHOW = "launch_tab_ovo_default_show"
    private const val LAUNCH_TAB_OVO_PRICE_SHOW = "launch_tab_ovo_price_show"
    private const val LAUNCH_TOP_INDEX = "launch_top_index"
    private const val LAUNCH_V2 = "launch_v2"
    private const val LIVE_AUDIO_DEFAULT_SHARE_PLATFORM = "live_audio_default_share_platform"
    private const val LIVE_BARRAGE_SWITCH = "live_barrage_switch"
    private const val LIVE_BEAUTY_CONFIG = "live_beauty_config"
    private const val LIVE_BEAUTY_NODES = "live_beauty_nodes"
    private const val LIVE_ENCODE_TYPE = "live_encode_type"
    const val LIVE_FILE_NAME = "live"
    private const val LIVE_FIRST_RECARGE_POP_COUNT = "live_recharge_pop_count"
    private const val LIVE_GIFT_BAG_TIPS_SHOWED = "live_gift_bag_tips_showed"
    /**
     * Store whose keys are bare anchor ids (see toDayShow and markShowToday). Those ids could
     * collide with other keys if this store were shared.
     */
    private const val LIVE_HOT_WORD_FILE_NAME = "live_hot_word"
    /**
     * Combined with the user origin id and an anchor id to form per-user, per-anchor keys in the
     * gift store.
     */
    private const val LIVE_LOCKED_GIFT_IDS_BIND_ANCHOR = "live_locked_gift_ids_bind_anchor"
    private const val LIVE_LOCKED_GIFT_IDS_COMMON = "live_locked_gift_ids_common"
    private const val LIVE_OVERLAY_CLOSE_CLICKED = "live_overlay_close_clicked"
    private const val LIVE_OVERLAY_SWITCH = "live_overlay_switch"
    private const val LIVE_OVERLAY_VOLUME_RATE = "live_overlay_volume_rate"
    private const val LIVE_PLAY_PROTOCOL = "live_play_protocol"
    private const val LIVE_PUSH_DEFAULT_SHARE_PLATFORM = "live_push_default_share_platform"
    private const val LIVE_PUSH_HQ = "live_push_hq"
    private const val LIVE_PUSH_SOURCE = "live_push_source"
    private const val LIVE_STICKER = "live_sticker"
    private const val LIVE_TIMES = "liveTimes"
    private const val LIVE_TRTC_APP_ID = "live_trtc_app_id"
    private const val LOCAL_NETWORK_CONFIG_FIRST = "is_local_network_config_first"
    private const val LOCATION_MANAGER = "nearby_location_manager"
    private const val MAIN_VERIFY_FACTOR = "main_verify_factor"
    /**
     * Store id for the per-key video resolution and bitrate values and for debugSpeedResult.
     */
    const val MEDIA_STREAM_FILE_STREAM = "media_stream"
    private const val NOTIFICATION_LAST_CHECK_TIME = "notification_last_check_time"
    private const val OPEN_SCREEN = "openScreen"
    private const val OPEN_TIMES = "openTimes"
    private const val OVO_CANVAS_TIPS_SHOWED = "ovo_canvas_tips_showed"
    const val OVO_FILE_NAME = "ovo"
    private const val OVO_LOCATION_TIPS_SHOWED = "ovo_location_permission_tips_showed"
    private const val PHOTO_NAME = "photoname"
    const val PREF_1_FILE_NAME = "pref_1"
    const val PREF_2_FILE_NAME = "pref_2"
    const val PUSH_FILE_NAME = "push"
    private const val RCMD_FOLLOW = "recommend_follow"
    private const val SAVE_TRAFFIC_MODE = "save_traffic_mode"
    private const val SHOW_LIVE_INFO = "show_live_info"
    const val USER_FILE_NAME = "user"
    /**
     * Suffixed with the current user's origin id, so the flag is kept per account in the im store.
     */
    private const val VOICE_RECORD_LABEL = "ovo_voice_record_label"
    private const val WITHDRAW_READ_RULE = "withdraw_read_rule"

    /**
     * MMKV must be initialized before any instance is opened. This therefore has to run before any
     * property or accessor in this object is touched. The migration comes second because it opens
     * an MMKV instance itself.
     */
    @JvmStatic
    fun initialize(context: Context) {
        MMKV.initialize(context)
        migrateSpToMmkv(context)
    }

    /**
     * Reads the value as an Int and returns true only when it is exactly 1; values such as 0, 2
     * and -1 all give false. With the default 0, a missing key reads false; passing `default = 1`
     * makes a missing key read true.
     */
    @JvmOverloads
    fun getBooleanOfInt(key: String, default: Int = 0, mmkvId: String? = null): Boolean {
        return getValue(key, default, mmkvId) == 1
    }

    /**
     * The `T : Any` bound rules out storing null at compile time. A null `mmkvId` is passed
     * through to MmkvStore unchanged, and MmkvStore decides which store that means.
     */
    @JvmOverloads
    fun <T : Any> setValue(key: String, value: T, mmkvId: String? = null) {
        MmkvStore.setValue(key, value, mmkvId)
    }

    /**
     * The type of `defaultValue` fixes the return type. For example, getValue("balance", -1L,
     * USER_FILE_NAME) returns a Long, so a caller must pass a default of the same type that was
     * written.
     */
    @JvmOverloads
    fun <T : Any> getValue(key: String, defaultValue: T, mmkvId: String? = null): T {
        return MmkvStore.getValue(key, defaultValue, mmkvId)
    }

    /**
     * Does nothing when MmkvStore returns no store for the id.
     */
    @JvmOverloads
    fun removeValue(key: String, mmkvId: String? = null) {
        MmkvStore.getMmkv(mmkvId)?.removeValueForKey(key)
    }

    /**
     * Returns false both when the key is absent and when no store exists for the id. Unlike
     * getValue, this can tell "never written" apart from "written with the default value".
     */
    @JvmOverloads
    fun containsKey(key: String, mmkvId: String? = null): Boolean {
        val mmkv = MmkvStore.getMmkv(mmkvId)
        return mmkv?.containsKey(key) ?: false
    }

    /**
     * Returns null when MmkvStore has no store for the given id.
     */
    @JvmOverloads
    fun getAll(mmkvId: String? = null): MutableMap<String, *>? {
        val mmkv = MmkvStore.getMmkv(mmkvId)
        return mmkv?.all
    }

    /**
     * Launch-store properties. The three Int flags here (audio list show, ovo default show, ovo
     * price show) are read as booleans through the `...OfBoolean` helpers further down, which
     * treat only 1 as true.
     */
    var launchAudioListShow by MmkvProperty("launch_audio_list_show", 0, LAUNCH_FILE_NAME)
    var launchTopIndex by MmkvProperty("launch_top_index", "", LAUNCH_FILE_NAME)
    var launchTabOrder by MmkvProperty("launch_tab_order", "", LAUNCH_FILE_NAME)
    var launchTabBg by MmkvProperty("launch_tab_bg", "", LAUNCH_FILE_NAME)
    var launchTabOvoDefaultShow by MmkvProperty("launch_tab_ovo_default_show", 0, LAUNCH_FILE_NAME)
    var launchTabOvoPriceShow by MmkvProperty("launch_tab_ovo_price_show", 0, LAUNCH_FILE_NAME)
    var launchBeautyTips by MmkvProperty("launch_beauty_tips", "", LAUNCH_FILE_NAME)

    /**
     * User store. The Long values default to -1L, so an unset balance, effect id, package coin or
     * certificate reads as -1, which is distinct from a stored 0.
     */
    var user by MmkvProperty("user", "", USER_FILE_NAME)
    var phoneBind by MmkvProperty("user_phone_bind", false, USER_FILE_NAME)
    var token by MmkvProperty("token", "", USER_FILE_NAME)
    var balance by MmkvProperty("balance", -1L, USER_FILE_NAME)
    var chatEffectId by MmkvProperty("chat_effect_id", -1L, USER_FILE_NAME)
    var packageCoin by MmkvProperty("package_coin", -1L, USER_FILE_NAME)
    var certificate by MmkvProperty("certificate", -1L, USER_FILE_NAME)
    var canUnregister by MmkvProperty("can_unregister", false, USER_FILE_NAME)

    /**
     * Lives in the media_stream store alongside the prefixed video resolution and bitrate keys.
     */
    var debugSpeedResult by MmkvProperty("debug_speed_result", 0, MEDIA_STREAM_FILE_STREAM)

    /**
     * pref_1 store: install channel, UI flags, timestamps and cached config strings. Several of
     * these keys are also read by the `...Custom` getters with a caller-chosen fallback.
     */
    var channelOfFirstInstall by MmkvProperty("channel_of_first_install", "", PREF_1_FILE_NAME)
    var disturbClick by MmkvProperty("disturb_click", 1, PREF_1_FILE_NAME)
    var hasShowUnloginRemind by MmkvProperty("_has_show_unlogin_remind_", false, PREF_1_FILE_NAME)
    var locationManager by MmkvProperty("nearby_location_manager", "", PREF_1_FILE_NAME)
    var notificationLastCheckTime by MmkvProperty("notification_last_check_time", 0L, PREF_1_FILE_NAME)
    var withdrawReadRule by MmkvProperty("withdraw_read_rule", false, PREF_1_FILE_NAME)
    var lastForceLaunchConfigTimestamp by MmkvProperty("last_force_launch_config_timestamp", 0L, PREF_1_FILE_NAME)
    var localNetworkConfigFirst by MmkvProperty("is_local_network_config_first", false, PREF_1_FILE_NAME)
    var datingIsAudio by MmkvProperty("is_dating_audio", true, PREF_1_FILE_NAME)
    var photoName by MmkvProperty("photoname", "", PREF_1_FILE_NAME)
    var lastLoginUid by MmkvProperty("last_login_uid", "", PREF_1_FILE_NAME)
    var domainConfig by MmkvProperty("domain_conf", "", PREF_1_FILE_NAME)
    var rcmdFollow by MmkvProperty("recommend_follow", false, PREF_1_FILE_NAME)
    var customAdRcmd by MmkvProperty("custom_ad_rcmd", true, PREF_1_FILE_NAME)
    var saveTrafficMode by MmkvProperty("save_traffic_mode", true, PREF_1_FILE_NAME)
    var openScreen by MmkvProperty("openScreen", "", PREF_1_FILE_NAME)
    var openTimes by MmkvProperty("openTimes", 0, PREF_1_FILE_NAME)
    var showLiveInfo by MmkvProperty("show_live_info", false, PREF_1_FILE_NAME)
    /**
     * A String rather than a Boolean; it reads "inspect_off" until something else is written.
     */
    var inspectMode by MmkvProperty("inspect_mode", "inspect_off", PREF_1_FILE_NAME)
    var openAppAutoStartVersion by MmkvProperty("open_app_auto_start_version", 0, PREF_1_FILE_NAME)
    var feedbackContact by MmkvProperty("feedback_contact", "", PREF_1_FILE_NAME)

    /**
     * pref_2 store: login and agreement checkbox states, click markers, adolescent-mode flags and
     * the `_did_` string.
     */
    var update by MmkvProperty("update", true, PREF_2_FILE_NAME)
    var startPageStat by MmkvProperty("start_page_stat", true, PREF_2_FILE_NAME)
    var startPageIndex by MmkvProperty("start_page_index", 1, PREF_2_FILE_NAME)
    var loginPageVideoUrl by MmkvProperty("login_page_video_url", "", PREF_2_FILE_NAME)
    var userProtocolCheckBox by MmkvProperty("login_user_protocol_checkbox", false, PREF_2_FILE_NAME)
    var userPrivacyPolicy by MmkvProperty("user_privacy_policy", false, PREF_2_FILE_NAME)
    var userPrivacyPolicyOn by MmkvProperty("user_privacy_policy_on", false, PREF_2_FILE_NAME)
    var userAuthOn by MmkvProperty("user_auth_on", false, PREF_2_FILE_NAME)
    var userAuth by MmkvProperty("user_auth", false, PREF_2_FILE_NAME)
    var clickPhoneBind by MmkvProperty("click_phone_bind", false, PREF_2_FILE_NAME)
    var clickUserInvitePage by MmkvProperty("click_user_invite_page", false, PREF_2_FILE_NAME)
    var clickUserTask by MmkvProperty("click_user_task", false, PREF_2_FILE_NAME)
    var adolescentMode by MmkvProperty("adolescent_mode", false, PREF_2_FILE_NAME)
    var adolescentModeRemind by MmkvProperty("adolescent_mode_remind", false, PREF_2_FILE_NAME)
    var did by MmkvProperty("_did_", "", PREF_2_FILE_NAME)

    /**
     * Live store. Some defaults are strings, e.g. livePushSource "2", livePlayProtocol "hdl" and
     * liveBarrageSwitch "off", so readers compare against strings, not numbers or booleans.
     */
    var liveGiftBagTipsShowed by MmkvProperty("live_gift_bag_tips_showed", false, LIVE_FILE_NAME)
    var liveOverlaySwitch by MmkvProperty("live_overlay_switch", true, LIVE_FILE_NAME)
    var livePushSource by MmkvProperty("live_push_source", "2", LIVE_FILE_NAME)
    /**
     * -1 is the unset value for both share-platform entries, distinct from any platform index of 0
     * or above.
     */
    var livePushDefaultSharePlatform by MmkvProperty("live_push_default_share_platform", -1, LIVE_FILE_NAME)
    var liveAudioDefaultSharePlatform by MmkvProperty("live_audio_default_share_platform", -1, LIVE_FILE_NAME)
    /**
     * Property default is 0. getLiveOverlayVolumeRateCustom reads the same key with a fallback the
     * caller chooses.
     */
    var liveOverlayVolumeRate by MmkvProperty("live_overlay_volume_rate", 0, LIVE_FILE_NAME)
    var liveOverlayCloseClicked by MmkvProperty("live_overlay_close_clicked", 0, LIVE_FILE_NAME)
    var livePlayProtocol by MmkvProperty("live_play_protocol", "hdl", LIVE_FILE_NAME)
    var livePushHq by MmkvProperty("live_push_hq", true, LIVE_FILE_NAME)
    var liveEncodeType by MmkvProperty("live_encode_type", false, LIVE_FILE_NAME)
    var liveBarrageSwitch by MmkvProperty("live_barrage_switch", "off", LIVE_FILE_NAME)
    var liveSticker by MmkvProperty("live_sticker", "", LIVE_FILE_NAME)
    var liveTimes by MmkvProperty("liveTimes", 0, LIVE_FILE_NAME)
    var liveTrtcAppId by MmkvProperty("live_trtc_app_id", 0, LIVE_FILE_NAME)

    /**
     * im store: unread count, on/off switches and the notification-permission prompt tracking.
     */
    var messageUnread by MmkvProperty("message_unread", 0, IM_FILE_NAME)
    var imActiveOn by MmkvProperty("im_active_on", false, IM_FILE_NAME)
    var imAccostOn by MmkvProperty("im_say_hi_on", false, IM_FILE_NAME)
    /**
     * Uses the public constant instead of a literal, so outside callers and this property share
     * one key.
     */
    var imDatabaseDebug by MmkvProperty(IM_DATABASE_DEBUG, false, IM_FILE_NAME)
    var imNotifyAudio by MmkvProperty("im_notify_audio", true, IM_FILE_NAME)
    var imNotifyVibrate by MmkvProperty("im_notify_vibrate", true, IM_FILE_NAME)
    /**
     * Date string and counter stored side by side; callers decide how the two relate, since
     * nothing here ties them together.
     */
    var imNotificationPermissionDate by MmkvProperty("im_notification_permission_date", "", IM_FILE_NAME)
    var imNotificationPermissionCount by MmkvProperty("im_notification_permission_count", 0, IM_FILE_NAME)

    /**
     * Push store: four string entries, all empty until written.
     */
    var pushName by MmkvProperty("pushName", "", PUSH_FILE_NAME)
    var pushToken by MmkvProperty("pushToken", "", PUSH_FILE_NAME)
    var pushBind by MmkvProperty("pushBind", "", PUSH_FILE_NAME)
    var pushUserBind by MmkvProperty("pushUserBind", "", PUSH_FILE_NAME)

    /**
     * Feed store. The red-dot entries hold strings defaulting to "0", not Ints, while the unread
     * counts are Ints and the newest id and score are Longs.
     */
    var feedFollowVideoUnread by MmkvProperty("follow_video_unread", 0, FEED_FILE_NAME)
    var feedFollowLiveUnread by MmkvProperty("follow_live_unread", 0, FEED_FILE_NAME)
    var feedFollowVideoNewestId by MmkvProperty("follow_video_newest_id", 0L, FEED_FILE_NAME)
    var feedFollowLiveNewestScore by MmkvProperty("follow_live_newest_score", 0L, FEED_FILE_NAME)
    var feedRedDotFeature by MmkvProperty("feed_jingxuan", "0", FEED_FILE_NAME)
    var feedRedDotFollow by MmkvProperty("feed_follow", "0", FEED_FILE_NAME)
    var feedRedDotNewest by MmkvProperty("feed_newest", "0", FEED_FILE_NAME)
    var feedDraftType by MmkvProperty("feed_draft_type", "", FEED_FILE_NAME)
    var feedDraftContent by MmkvProperty("feed_draft_content", "", FEED_FILE_NAME)
    var feedDraftData by MmkvProperty("feed_draft_data", "", FEED_FILE_NAME)

    /**
     * Config store. configSwitchDistribution is a Boolean; every other entry in this group is an
     * Int that defaults to 0.
     */
    var configSwitchDistribution by MmkvProperty("config_switch_distribution", false, CONFIG_FILE_NAME)
    var configOneFirstOn by MmkvProperty("config_one_first_on", 0, CONFIG_FILE_NAME)
    var configBaoPackageOn by MmkvProperty("config_bao_package_on", 0, CONFIG_FILE_NAME)
    var configDrawPackageOn by MmkvProperty("config_draw_package_on", 0, CONFIG_FILE_NAME)
    var configGiftPackageOn by MmkvProperty("config_gift_package_on", 0, CONFIG_FILE_NAME)
    var configGiftRankOn by MmkvProperty("gift_rank_on", 0, CONFIG_FILE_NAME)
    var configAnchorCouponRankOn by MmkvProperty("anchor_coupon_rank_on", 0, CONFIG_FILE_NAME)
    var configUserCouponRankOn by MmkvProperty("user_coupon_rank_on", 0, CONFIG_FILE_NAME)

    /**
     * ovo store. The key "1v1_config" backs ovoRoomId and holds a Long.
     */
    var ovoRoomId by MmkvProperty("1v1_config", 0L, OVO_FILE_NAME)
    var ovoPrice by MmkvProperty("1v1_price", 0, OVO_FILE_NAME)
    var ovoPrivilege by MmkvProperty("1v1_privilege", 0, OVO_FILE_NAME)
    /**
     * Stored as Int; getOvoCallOnHoldOfBoolean turns it into a Boolean by checking for exactly 1.
     */
    var ovoCallOnHold by MmkvProperty("1v1_call_on_hold", 0, OVO_FILE_NAME)
    var ovoTabClick by MmkvProperty("1v1_tab_click", false, OVO_FILE_NAME)
    var ovoCameraOpen by MmkvProperty("1v1_camera_open", true, OVO_FILE_NAME)
    var ovoOn by MmkvProperty("1v1_on", false, OVO_FILE_NAME)
    var ovoGuideType by MmkvProperty("1v1_guide_type", "", OVO_FILE_NAME)
    var ovoBeautySettingRemind by MmkvProperty("ovo_beauty_setting_remind", true, OVO_FILE_NAME)
    var ovoLiveTips by MmkvProperty("ovo_live_tips", false, OVO_FILE_NAME)
    var ovoFreeCardNew by MmkvProperty("ovo_free_card_new", false, OVO_FILE_NAME)
    var ovoCanvasTipsShowed by MmkvProperty("ovo_canvas_tips_showed", false, OVO_FILE_NAME)
    var ovoLocationTipsShowed by MmkvProperty("ovo_location_permission_tips_showed", false, OVO_FILE_NAME)

    /**
     * More launch-store entries. mainVerifyFactor is a Float that defaults to 1.0f.
     */
    var launchV2 by MmkvProperty("launch_v2", false, LAUNCH_FILE_NAME)
    var forceLaunchConfig by MmkvProperty("is_force_launch_config", false, LAUNCH_FILE_NAME)
    var mainVerifyFactor by MmkvProperty("main_verify_factor", 1.0f, LAUNCH_FILE_NAME)
    /**
     * Same key and store as getLaunchTabIndexCustom, so a write here is what that getter reads
     * back.
     */
    var launchTabIndex by MmkvProperty("launch_tab_index", 0, LAUNCH_FILE_NAME)

    /**
     * Reads launchTabIndex's entry but passes the caller's fallback instead of the property's 0.
     * For example, getLaunchTabIndexCustom(2) hands MmkvStore 2 as the default.
     */
    fun getLaunchTabIndexCustom(default: Int): Int {
        return MmkvStore.getValue("launch_tab_index", default, LAUNCH_FILE_NAME)
    }

    /**
     * Each of these properties sits in its own store file (account, config_info, beauty, edit)
     * instead of a grouped one.
     */
    var account by MmkvProperty(ACCOUNT, "", ACCOUNT_FILE_NAME)
    var configInfo by MmkvProperty("config_info_data", "", CONFIG_INFO_FILE_NAME)
    var liveBeautyConfig by MmkvProperty(LIVE_BEAUTY_CONFIG, "", BEAUTY_FILE_NAME)
    var liveBeautyNodes by MmkvProperty(LIVE_BEAUTY_NODES, "", BEAUTY_FILE_NAME)
    var editConfig by MmkvProperty(EDIT_CONFIG, "", EDIT_FILE_NAME)

    /**
     * Same entry as imAccostOn, but with a fallback chosen per call instead of the property's
     * false.
     */
    fun getImAccostOnCustom(default: Boolean): Boolean {
        return MmkvStore.getValue("im_say_hi_on", default, IM_FILE_NAME)
    }

    /**
     * Same entry as ovoFreeCardNew, with a caller-supplied fallback.
     */
    fun getOvoFreeCardNewCustom(default: Boolean): Boolean {
        return MmkvStore.getValue("ovo_free_card_new", default, OVO_FILE_NAME)
    }

    /**
     * True only when the stored Int is exactly 1; 0, 2 or any other value gives false.
     */
    fun getOvoCallOnHoldOfBoolean(): Boolean = ovoCallOnHold == 1

    /**
     * Same rule as the other `...OfBoolean` helpers: only a stored 1 counts as true.
     */
    fun getLaunchTabOvoDefaultShowOfBoolean(): Boolean = launchTabOvoDefaultShow == 1

    fun getLaunchTabOvoPriceShowOfBoolean(): Boolean = launchTabOvoPriceShow == 1

    fun getLaunchAudioListShowOfBoolean(): Boolean = launchAudioListShow == 1

    /**
     * Same key and store as liveOverlayVolumeRate, with a fallback chosen per call.
     */
    fun getLiveOverlayVolumeRateCustom(default: Int): Int {
        return MmkvStore.getValue("live_overlay_volume_rate", default, LIVE_FILE_NAME)
    }

    /**
     * Same entry as domainConfig in pref_1; `custom` is the value passed as the fallback.
     */
    fun getDomainConfigCustom(custom: String): String {
        return MmkvStore.getValue("domain_conf", custom, PREF_1_FILE_NAME)
    }

    /**
     * Same entry as locationManager in pref_1, read with the caller's fallback.
     */
    fun getLocationManagerCustom(custom: String): String {
        return MmkvStore.getValue("nearby_location_manager", custom, PREF_1_FILE_NAME)
    }

    /**
     * Same entry as startPageIndex in pref_2, whose property default is 1. Here the caller picks
     * the fallback.
     */
    fun getStartPageIndexCustom(default: Int): Int {
        return MmkvStore.getValue("start_page_index", default, PREF_2_FILE_NAME)
    }

    /**
     * Read-modify-write on the key popCountKey gives for today and the current user. If today's
     * count is 2, this writes 3. On a new day the key changes, so counting restarts from 0 + 1.
     */
    fun updateFirstRechargePopCount() {
        MmkvStore.setValue(popCountKey(), liveFirstRechargePopCount() + 1, LIVE_FILE_NAME)
    }

    /**
     * Key is "review_ver_" plus the code, e.g. code 105 gives "review_ver_105" in pref_1. The
     * default is true, so a code that was never set reads as in review.
     */
    fun getInReview(code: Int): Boolean = MmkvStore.getValue("review_ver_$code", true, PREF_1_FILE_NAME)

    /**
     * Writes the flag under the same per-code key that getInReview reads.
     */
    fun setInReview(code: Int, value: Boolean) = MmkvStore.setValue("review_ver_$code", value, PREF_1_FILE_NAME)

    /**
     * The default is true, so a tag shows the tip until setFeedShowUpSlideTips(tag, false) is
     * stored for that same tag.
     */
    fun getFeedShowUpSlideTips(tag: String): Boolean {
        return MmkvStore.getValue("${tag}_show_up_slide_tips", true, PREF_1_FILE_NAME)
    }

    fun setFeedShowUpSlideTips(tag: String, value: Boolean) {
        MmkvStore.setValue("${tag}_show_up_slide_tips", value, PREF_1_FILE_NAME)
    }

    /**
     * Key combines the current user's originId with the anchor id; the originId is 0 when there is
     * no provider or no user. For example, originId 7 and anchor "abc" give
     * "im_send_msg_id_7_abc". Without a user, all reads and writes share the 0 bucket.
     */
    @JvmStatic
    fun isImSendMsgByAnchorId(anchorId: String): Boolean =
        MmkvStore.getValue("im_send_msg_id_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}_$anchorId", false, IM_FILE_NAME)

    @JvmStatic
    fun setImSendMsgByAnchorId(anchorId: String, value: Boolean) =
        MmkvStore.setValue("im_send_msg_id_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}_$anchorId", value, IM_FILE_NAME)

    /**
     * Same user-and-anchor key scheme as isImSendMsgByAnchorId, but the default is true, so the
     * guide counts as needed until a false is stored.
     */
    @JvmStatic
    fun isNeedShowImShortTxtGuide(anchorId: String): Boolean =
        MmkvStore.getValue("im_short_txt_guide_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}_$anchorId", true, IM_FILE_NAME)

    @JvmStatic
    fun setNeedShowImShortTxtGuide(anchorId: String, value: Boolean) =
        MmkvStore.setValue("im_short_txt_guide_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}_$anchorId", value, IM_FILE_NAME)

    /**
     * Keyed by current user originId and anchor id in the gift store. `data` is stored as an
     * opaque string; parsing is up to the caller.
     */
    @JvmStatic
    fun setLiveLockedGiftIdsBindAnchor(anchorId: Long, data: String) =
        MmkvStore.setValue("${LIVE_LOCKED_GIFT_IDS_BIND_ANCHOR}_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}_$anchorId", data, FILE_NAME_GIFT)

    /**
     * Returns "" when nothing was saved for this user and anchor pair.
     */
    @JvmStatic
    fun getLiveLockedGiftIdsBindAnchor(anchorId: Long): String =
        MmkvStore.getValue("${LIVE_LOCKED_GIFT_IDS_BIND_ANCHOR}_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}_$anchorId", "", FILE_NAME_GIFT)

    /**
     * Per-user only (no anchor part), in the same gift store as the anchor-bound list, so the two
     * key shapes never overlap.
     */
    @JvmStatic
    fun setLiveLockedGiftIdsCommon(data: String) =
        MmkvStore.setValue("${LIVE_LOCKED_GIFT_IDS_COMMON}_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}", data, FILE_NAME_GIFT)

    @JvmStatic
    fun getLiveLockedGiftIdsCommon(): String =
        MmkvStore.getValue("${LIVE_LOCKED_GIFT_IDS_COMMON}_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}", "", FILE_NAME_GIFT)

    /**
     * Per-user flag in the im store, keyed by originId (0 without a user), defaulting to false.
     */
    @JvmStatic
    fun isVoiceLabelRecord(): Boolean =
        MmkvStore.getValue("${VOICE_RECORD_LABEL}_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}", false, IM_FILE_NAME)

    @JvmStatic
    fun setVoiceLabelRecord(value: Boolean) =
        MmkvStore.setValue("${VOICE_RECORD_LABEL}_${AppRuntime.getInstance().getUserInfoProvider()?.getUser()?.originId ?: 0}", value, IM_FILE_NAME)

    /**
     * Resolution, bitrate and min-bitrate each use their own prefix, so one caller key such as
     * "main" can hold all three values without collision.
     */
    fun setVideoResolution(key: String, resolution: Int) {
        MmkvStore.setValue("$VIDEO_RESOLUTION_PREFIX$key", resolution, MEDIA_STREAM_FILE_STREAM)
    }

    /**
     * The caller supplies the fallback, so the default resolution is not fixed here.
     */
    fun getVideoResolution(key: String, default: Int): Int {
        return MmkvStore.getValue("$VIDEO_RESOLUTION_PREFIX$key", default, MEDIA_STREAM_FILE_STREAM)
    }

    fun setVideoBitrate(key: String, bitrate: Int) {
        MmkvStore.setValue("$VIDEO_BITRATE_PREFIX$key", bitrate, MEDIA_STREAM_FILE_STREAM)
    }

    fun getVideoBitrate(key: String, default: Int): Int {
        return MmkvStore.getValue("$VIDEO_BITRATE_PREFIX$key", default, MEDIA_STREAM_FILE_STREAM)
    }

    fun setVideoMinBitrate(key: String, bitrate: Int) {
        MmkvStore.setValue("$VIDEO_MIN_BITRATE_PREFIX$key", bitrate, MEDIA_STREAM_FILE_STREAM)
    }

    fun getVideoMinBitrate(key: String, default: Int): Int {
        return MmkvStore.getValue("$VIDEO_MIN_BITRATE_PREFIX$key", default, MEDIA_STREAM_FILE_STREAM)
    }

    /**
     * Unlike the anchor helpers, the user id comes from the caller instead of AppRuntime. Entries
     * therefore stay tied to whichever id is passed, even after the logged-in user changes.
     */
    fun setAlipayName(userId: Long, name: String) {
        MmkvStore.setValue("$ALIPAY_NAME_PREFIX$userId", name, USER_FILE_NAME)
    }

    fun getAlipayName(userId: Long): String {
        return MmkvStore.getValue("$ALIPAY_NAME_PREFIX$userId", "", USER_FILE_NAME)
    }

    fun setAlipayAccount(userId: Long, account: String) {
        MmkvStore.setValue("$ALIPAY_ACCOUNT_PREFIX$userId", account, USER_FILE_NAME)
    }

    fun getAlipayAccount(userId: Long): String {
        return MmkvStore.getValue("$ALIPAY_ACCOUNT_PREFIX$userId", "", USER_FILE_NAME)
    }

    /**
     * Built from UserSession.userId and DateUtils.curDay(): user 42 on day d gives
     * "live_recharge_pop_count_42_d". A new key each day is what resets the count.
     */
    fun popCountKey(): String = "live_recharge_pop_count_${UserSession.userId}_${DateUtils.curDay()}"

    /**
     * Returns 0 when today's key has not been written yet.
     */
    fun liveFirstRechargePopCount(): Int = MmkvStore.getValue(popCountKey(), 0, LIVE_FILE_NAME)

    /**
     * Compares the day string stored for this anchor with today's. A null anchor returns false,
     * and so does a stored value from an earlier day.
     */
    fun toDayShow(anchorId: Long?): Boolean {
        // 返回true 表示今天弹过
        anchorId ?: return false
        // The bare anchor id is the key, and "" comes back when the anchor was never marked.
        val shownDay = MmkvStore.getValue("$anchorId", "", LIVE_HOT_WORD_FILE_NAME)
        val today = DateUtils.curDay()
        return today.contentEquals(shownDay)
    }

    /**
     * A null anchor is ignored. Otherwise today's day string overwrites any earlier one, so
     * toDayShow returns true for this anchor until the day changes.
     */
    fun markShowToday(anchorId: Long?) {
        anchorId ?: return
        MmkvStore.setValue("$anchorId", DateUtils.curDay(), LIVE_HOT_WORD_FILE_NAME)
    }

    /**
     * Imports the legacy SharedPreferences file "ye" into the store "mmkv.ye.temp", not into any
     * of the named stores above. Its values are reachable only with that store id. The "migrated"
     * flag in the same store makes later calls return early, and a null store skips the work.
     */
    @JvmStatic
    private fun migrateSpToMmkv(context: Context) {
        val mmkv = MMKV.mmkvWithID("mmkv.ye.temp")
        if (mmkv == null || mmkv.decodeBool("migrated", false)) {
            return
        }
        // The flag is written only after the import finishes. If the process dies partway through,
        // the next start sees no flag and runs the import again.
        mmkv.importFromSharedPreferences(
            context.getSharedPreferences("ye", Context.MODE_PRIVATE)
        )
        mmkv.encode("migrated", true)
    }
}
