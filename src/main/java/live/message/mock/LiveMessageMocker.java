/*
 * Turns a raw JSON live-room message into a typed LiveMessage class chosen by its integer "p"
 * field. For a few gift, gift-box and audio-room mic types, it also rewrites image addresses
 * through a caller-supplied map of templates. The public entry point reads "p" from a throwaway
 * JSONObject, and each switch branch passes the whole original string to the private parse helper,
 * which delegates to JsonUtil. Branches that rewrite images look up the message's template key in
 * the map and put the current value into the template's "$" placeholder. No fields exist, so no
 * state is kept between calls.
 */
package live.message.mock;

import android.text.TextUtils;

import app.common.JsonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.live.model.GlobalBroadcastLevelUpMessage;
import qsbk.app.live.model.GlobalBroadcastMessage;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveAudioRoomInviteMicMessage;
import qsbk.app.live.model.LiveAudioRoomMic;
import qsbk.app.live.model.LiveAudioRoomMicExpressMessage;
import qsbk.app.live.model.LiveAudioRoomMicMessage;
import qsbk.app.live.model.LiveAudioRoomMicMessageContent;
import qsbk.app.live.model.LiveAudioRoomMicQueueMessage;
import qsbk.app.live.model.LiveAudioRoomMicQueueMessageContent;
import qsbk.app.live.model.LiveBarrageMessage;
import qsbk.app.live.model.LiveBeautyMessage;
import qsbk.app.live.model.LiveBigGiftBoxGotMessage;
import qsbk.app.live.model.LiveBigGiftBoxMessage;
import qsbk.app.live.model.LiveBigGiftBoxWalkInMessage;
import qsbk.app.live.model.LiveBigGiftBoxWalkInMessageContent;
import qsbk.app.live.model.LiveCommentEffectMessage;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveDataMessage;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveFacePictureMessage;
import qsbk.app.live.model.LiveFollowMessage;
import qsbk.app.live.model.LiveFreeGiftAvailableMessage;
import qsbk.app.live.model.LiveFreeGiftGetMessage;
import qsbk.app.live.model.LiveFreeGiftStartMessage;
import qsbk.app.live.model.LiveGiftWeekRankHintMessage;
import qsbk.app.live.model.LiveGiftWeekRankMessage;
import qsbk.app.live.model.LiveGiftZhouxingMessage;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveGlobalGiftMessageContent;
import qsbk.app.live.model.LiveGlobalRedEnvelopesMessage;
import qsbk.app.live.model.LiveGuardCountMessage;
import qsbk.app.live.model.LiveHeartMessage;
import qsbk.app.live.model.LiveLoveMessage;
import qsbk.app.live.model.LiveMicMessage;
import qsbk.app.live.model.LiveNewerBindPhoneGiftMessage;
import qsbk.app.live.model.LiveNewerDiscountMessage;
import qsbk.app.live.model.LiveNewerSpecialGiftMessage;
import qsbk.app.live.model.LiveNoblePrivilegeDataMessage;
import qsbk.app.live.model.LiveNobleUpdateMessage;
import qsbk.app.live.model.LiveOnlineUserMessage;
import qsbk.app.live.model.LivePicDialogMessage;
import qsbk.app.live.model.LivePkEffectMessage;
import qsbk.app.live.model.LivePkMessage;
import qsbk.app.live.model.LivePkRoomMessage;
import qsbk.app.live.model.LiveProTopMessage;
import qsbk.app.live.model.LiveRedEnvelopesMessage;
import qsbk.app.live.model.LiveRedEnvelopesPrepareMessage;
import qsbk.app.live.model.LiveRemindMessage;
import qsbk.app.live.model.LiveRobRedEnvelopesResultMessage;
import qsbk.app.live.model.LiveSilentMessage;
import qsbk.app.live.model.LiveTaskMenuMessage;
import qsbk.app.live.model.LiveUnfoldRedEnvelopesMessage;
import qsbk.app.live.model.LiveWidgetMessage;
import qsbk.app.live.model.LiveWishAnimMessage;
import qsbk.app.live.model.LiveWishUpdateMessage;
import qsbk.app.stream.model.LiveAnchorSayHiMessage;
import qsbk.app.stream.model.LiveBalanceMessage;
import qsbk.app.stream.model.LiveCommonMessage;
import qsbk.app.stream.model.LiveGift;
import qsbk.app.stream.model.LiveGiftMessage;
import qsbk.app.stream.model.LiveGiftMessageContent;
import qsbk.app.stream.model.LiveMessage;
import qsbk.app.stream.model.LiveReconnectMessage;
import qsbk.app.stream.model.LiveSendErrorMessage;
import qsbk.app.stream.model.LiveSystemColorMessage;
import qsbk.app.stream.model.LiveSystemMessage;

/**
 * Has only static members; besides the message text, the templates map passed on each call is the
 * only input.
 */
public class LiveMessageMocker {

    // Parses a raw message by its "p" type; image templates replace "$" with the original value.
    public static LiveMessage mock(String data, Map<String, String> templates) throws JSONException {

        // Null or empty data skips all parsing and the method returns null, so callers must handle
        // a null result as well as a typed message.
        if (data != null && data.length() > 0) {
            // The constructor throws JSONException for text that is not a JSON object, and that
            // exception reaches the caller before any type is chosen. This object is used only to
            // read "p"; the typed parse below reads the string a second time.
            JSONObject jsonObject = new JSONObject(data);
            // A missing "p" yields -1, which no case lists, so such a message takes the default
            // branch and becomes a LiveCommonMessage.
            int p = jsonObject.optInt("p", -1);
            // Used only by the branches that post-process the parsed message before returning it;
            // every other branch returns straight from parse.
            LiveMessage liveMessage;
            switch (p) {
                // Some classes serve more than one code: 1 and 104 both give LiveCommentMessage,
                // and 4 and 144 both give LiveEnterMessage. A new code needs its own case label
                // here, or it falls to the default.
                case 1:
                    return parse(data, LiveCommentMessage.class);
                case 2:
                    return parse(data, LiveFollowMessage.class);
                case 3:
                    return parse(data, LiveLoveMessage.class);
                case 4:
                    return parse(data, LiveEnterMessage.class);
                // These twelve codes give the same class as the default branch, but a failure here
                // is not printed first.
                case 5:
                case 7:
                case 8:
                case 12:
                case 17:
                case 18:
                case 23:
                case 25:
                case 27:
                case 28:
                case 138:
                case 400:
                    return parse(data, LiveCommonMessage.class);
                case 6:
                case 56:
                    liveMessage = parse(data, LiveGiftMessage.class);
                    // The cast relies on LiveGiftMessage carrying LiveGiftMessageContent; the null
                    // check covers a message whose content part was absent, which is then returned
                    // unchanged.
                    LiveGiftMessageContent content = (LiveGiftMessageContent) liveMessage.getLiveMessageContent();
                    if (content != null) {
                        LiveGift gift = content.gift;
                        // Only a gift with a non-empty imageTemplate key is rewritten. The key
                        // selects a template from the map, and a key with no entry or an empty
                        // entry leaves url and webp as parsed.
                        if (gift != null && !TextUtils.isEmpty(gift.imageTemplate)) {
                            String template = templates.get(content.gift.imageTemplate);
                            if (!TextUtils.isEmpty(template)) {
                                if (!TextUtils.isEmpty(content.gift.url)) {
                                    // String.replace swaps every literal "$" in the template for
                                    // the current value, so template "pre/$/post" with url "abc"
                                    // becomes "pre/abc/post". The url and webp fields are each
                                    // rewritten only if non-empty, both from the same template.
                                    content.gift.url = template.replace("$", content.gift.url);
                                }
                                if (!TextUtils.isEmpty(content.gift.webp)) {
                                    content.gift.webp = template.replace("$", content.gift.webp);
                                }
                            }
                        }
                    }
                    // The returned object is the same instance whose gift fields were changed
                    // above.
                    return liveMessage;
                case 9:
                    return parse(data, LiveSendErrorMessage.class);
                case 10:
                    return parse(data, LiveHeartMessage.class);
                case 11:
                    return parse(data, LiveReconnectMessage.class);
                case 13:
                case 55:
                    return parse(data, LiveSystemMessage.class);
                case 14:
                case 202:
                    return parse(data, LiveBalanceMessage.class);
                case 16:
                    return parse(data, LiveBeautyMessage.class);
                case 19:
                    return parse(data, LiveDataMessage.class);
                case 21:
                case 51:
                    return parse(data, LiveSilentMessage.class);
                case 22:
                    return parse(data, LiveOnlineUserMessage.class);
                case 24:
                    return parse(data, LiveBarrageMessage.class);
                case 29:
                    liveMessage = parse(data, LiveGlobalGiftMessage.class);
                    LiveGlobalGiftMessageContent globalGiftContent = (LiveGlobalGiftMessageContent) liveMessage.getLiveMessageContent();
                    // Both the template key and the current icon must be non-empty; otherwise
                    // giftIcon stays as parsed and no lookup happens.
                    if (globalGiftContent != null && !TextUtils.isEmpty(globalGiftContent.giftTemplate) && !TextUtils.isEmpty(globalGiftContent.giftIcon)) {
                        String template = templates.get(globalGiftContent.giftTemplate);
                        if (!TextUtils.isEmpty(template)) {
                            // Same substitution as for gifts: template "x$y" with giftIcon "7"
                            // gives "x7y".
                            globalGiftContent.giftIcon = template.replace("$", globalGiftContent.giftIcon);
                        }
                    }
                    return liveMessage;
                case 41:
                    return parse(data, LiveProTopMessage.class);
                case 52:
                case 53:
                    return parse(data, LiveMicMessage.class);
                case 57:
                    return parse(data, LiveGiftWeekRankMessage.class);
                case 58:
                    return parse(data, LiveGiftWeekRankHintMessage.class);
                case 59:
                    return parse(data, LiveGiftZhouxingMessage.class);
                case 61:
                    return parse(data, LiveActivityMessage.class);
                case 71:
                    return parse(data, LiveFreeGiftStartMessage.class);
                case 72:
                    return parse(data, LiveFreeGiftAvailableMessage.class);
                case 73:
                    return parse(data, LiveFreeGiftGetMessage.class);
                case 74:
                    return parse(data, LiveNewerDiscountMessage.class);
                case 97:
                    return parse(data, LiveGlobalRedEnvelopesMessage.class);
                case 98:
                case 103:
                    return parse(data, LiveRedEnvelopesMessage.class);
                case 102:
                    return parse(data, LiveRobRedEnvelopesResultMessage.class);
                case 104:
                    return parse(data, LiveCommentMessage.class);
                case 105:
                case 133:
                    return parse(data, LiveRemindMessage.class);
                case 111:
                    return parse(data, LivePkMessage.class);
                case 112:
                    return parse(data, LivePkRoomMessage.class);
                case 114:
                    return parse(data, LiveFacePictureMessage.class);
                case 115:
                    return parse(data, LiveRedEnvelopesPrepareMessage.class);
                case 116:
                    return parse(data, LiveUnfoldRedEnvelopesMessage.class);
                case 117:
                    liveMessage = parse(data, LiveBigGiftBoxWalkInMessage.class);
                    LiveBigGiftBoxWalkInMessageContent boxWalkInMessageContent = (LiveBigGiftBoxWalkInMessageContent) liveMessage.getLiveMessageContent();
                    // Same pattern for the walk-in icon, keyed by iconTemplate; an empty key,
                    // empty icon or missing template leaves icon unchanged.
                    if (boxWalkInMessageContent != null && !TextUtils.isEmpty(boxWalkInMessageContent.iconTemplate) && !TextUtils.isEmpty(boxWalkInMessageContent.icon)) {
                        String template = templates.get(boxWalkInMessageContent.iconTemplate);
                        if (!TextUtils.isEmpty(template)) {
                            boxWalkInMessageContent.icon = template.replace("$", boxWalkInMessageContent.icon);
                        }
                    }
                    return liveMessage;
                case 118:
                case 119:
                    return parse(data, LiveBigGiftBoxMessage.class);
                case 131:
                    return parse(data, LiveBigGiftBoxGotMessage.class);
                case 134:
                    return parse(data, LivePkEffectMessage.class);
                case 136:
                    return parse(data, LiveNewerBindPhoneGiftMessage.class);
                case 139:
                    return parse(data, LiveTaskMenuMessage.class);
                case 140:
                    return parse(data, LiveNobleUpdateMessage.class);
                case 142:
                    return parse(data, LiveNoblePrivilegeDataMessage.class);
                case 144:
                    return parse(data, LiveEnterMessage.class);
                case 150:
                    return parse(data, LiveGuardCountMessage.class);
                case 160:
                    return parse(data, LiveWishUpdateMessage.class);
                case 161:
                    return parse(data, LiveWishAnimMessage.class);
                case 163:
                    return parse(data, LiveAnchorSayHiMessage.class);
                case 203:
                    liveMessage = parse(data, LiveAudioRoomMicMessage.class);
                    LiveAudioRoomMicMessageContent micContent = (LiveAudioRoomMicMessageContent) liveMessage.getLiveMessageContent();
                    // Here the gate is a non-empty avatar; the user's template key itself is not
                    // checked for emptiness before the lookup, and only the looked-up value
                    // decides whether a rewrite happens.
                    if (micContent != null && micContent.user != null && !TextUtils.isEmpty(micContent.user.getAvatar())) {
                        String template = templates.get(micContent.user.template);
                        if (!TextUtils.isEmpty(template)) {
                            // Reads the old value through getAvatar() but writes the avatar field
                            // directly.
                            micContent.user.avatar = template.replace("$", micContent.user.getAvatar());
                        }
                    }
                    return liveMessage;
                case 208:
                    return parse(data, LiveAudioRoomMicExpressMessage.class);
                case 211:
                    liveMessage = parse(data, LiveAudioRoomMicQueueMessage.class);
                    List<LiveAudioRoomMic> mics = ((LiveAudioRoomMicQueueMessageContent) liveMessage.getLiveMessageContent()).mics;
                    // A null or empty mic list skips the loop, and the message is returned as
                    // parsed.
                    if (mics != null && mics.size() > 0) {
                        for (int i = 0; i < mics.size(); i++) {
                            LiveAudioRoomMic mic = mics.get(i);
                            // The containsKey test checks only that the key is present, not that
                            // its value is non-empty. A null mic, a null user or an unknown key
                            // leaves that entry fully unchanged, including id and origin.
                            if (mic != null && mic.user != null && templates.containsKey(mic.user.template)) {
                                // Copies the mic-level userId and userSource into the nested user,
                                // so it carries them whether or not its avatar is rewritten below.
                                mic.user.id = mic.userId;
                                mic.user.origin = mic.userSource;
                                String template = templates.get(mic.user.template);

                                // A key can be present yet map to an empty template, or the user
                                // has no avatar. In that case id and origin are still copied, but
                                // the avatar is left as it is.
                                if (!TextUtils.isEmpty(template) && !TextUtils.isEmpty(mic.user.avatar)) {
                                    mic.user.avatar = template.replace("$", mic.user.avatar);
                                }
                            }
                        }
                    }
                    return liveMessage;
                case 212:
                    return parse(data, LiveAudioRoomInviteMicMessage.class);
                case 215:
                    return parse(data, LiveCommentEffectMessage.class);
                case 220:
                    return parse(data, LiveNewerSpecialGiftMessage.class);
                case 221:
                    return parse(data, LivePicDialogMessage.class);
                case 226:
                    return parse(data, LiveWidgetMessage.class);
                case 300:
                case 301:
                case 302:
                case 303:
                    // Codes 300 to 303 share one broadcast class, while 304 is parsed into its own
                    // level-up class.
                    return parse(data, GlobalBroadcastMessage.class);
                case 304:
                    return parse(data, GlobalBroadcastLevelUpMessage.class);
                case 888:
                    return parse(data, LiveSystemColorMessage.class);
                default:
                    // Covers every unlisted code, including -1 for a missing "p". A failure is
                    // printed and then rethrown unchanged, so the caller still receives it.
                    try {
                        return parse(data, LiveCommonMessage.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw e;
                    }
            }
        }
        // Reached only when data is null or empty; every non-empty input either returns from a
        // switch branch or throws.
        return null;
    }

    /**
     * Parses the full message string, not the JSONObject, into the requested class. The result is
     * typed as LiveMessage so each branch can return it directly; how malformed content is handled
     * is left to JsonUtil.fromJson.
     */
    private static <T extends LiveMessage> LiveMessage parse(String data, Class<T> tClass) {
        return JsonUtil.fromJson(data, tClass);
    }
}
