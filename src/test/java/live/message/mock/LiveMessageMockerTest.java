/*
 * Checks that LiveMessageMocker.mock turns JSON room-message text into the message class picked by
 * its "p" number. It also checks that fields naming an image-template key are rewritten through
 * the template map. The map is filled by an instance initializer, so each test instance gets its
 * own copy. A missing or unlisted "p" falls back to LiveCommonMessage, empty text yields null, and
 * a top-level array is refused with a JSONException.
 */
package live.message.mock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.live.model.LiveAudioRoomMic;
import qsbk.app.live.model.LiveAudioRoomMicQueueMessageContent;
import qsbk.app.live.model.LiveBigGiftBoxWalkInMessageContent;
import qsbk.app.live.model.LiveCommentMessage;
import qsbk.app.live.model.LiveGlobalGiftMessageContent;
import qsbk.app.live.model.LiveTaskMenuMessage;
import qsbk.app.stream.model.LiveCommonMessage;
import qsbk.app.stream.model.LiveGiftMessage;
import qsbk.app.stream.model.LiveMessage;

/** L6: room message text to typed messages, with image templates. */
@RunWith(RobolectricTestRunner.class)
public class LiveMessageMockerTest {

    /**
     * Template key to URL pattern: "$" marks where the message's own value goes, so key "g" with
     * url "a1" becomes .../gift/a1.png.
     */
    private final Map<String, String> mTemplates = new HashMap<>();

    {
        mTemplates.put("g", "https://static.example/gift/$.png");
        // An empty pattern, used to show that a key found in the map still counts even when its
        // pattern is empty.
        mTemplates.put("empty", "");
    }

    @Test
    public void typesAndTemplates() throws Exception {
        // Type 56 names template "g", so url is substituted, while the empty webp value is left as
        // the empty string rather than expanded.
        LiveGiftMessage gift = (LiveGiftMessage) LiveMessageMocker.mock(
                "{\"p\":56,\"m\":{\"gift\":{\"image_template\":\"g\",\"url\":\"a1\",\"webp\":\"\"}}}", mTemplates);
        assertEquals("https://static.example/gift/a1.png", gift.content.gift.url);
        assertEquals("", gift.content.gift.webp);

        // gift_template "x" is not in the map, so gift_icon passes through unchanged.
        LiveMessage global = LiveMessageMocker.mock("{\"p\":29,\"m\":{\"gift_template\":\"x\",\"gift_icon\":\"i\"}}", mTemplates);
        assertEquals("i", ((LiveGlobalGiftMessageContent) global.getLiveMessageContent()).giftIcon);

        LiveMessage box = LiveMessageMocker.mock("{\"p\":117,\"m\":{\"icon_template\":\"g\",\"icon\":\"b\"}}", mTemplates);
        assertEquals("https://static.example/gift/b.png", ((LiveBigGiftBoxWalkInMessageContent) box.getLiveMessageContent()).icon);

        // a mic whose template key is known takes its id and origin from the entry, even with an empty template
        LiveMessage queue = LiveMessageMocker.mock("{\"p\":211,\"m\":{\"mics\":[{\"user_id\":7,\"user_source\":2,"
                + "\"user\":{\"template\":\"empty\",\"avatar\":\"v\"}},{\"user_id\":8,\"user\":{\"template\":\"none\"}}]}}", mTemplates);
        LiveAudioRoomMic first = ((LiveAudioRoomMicQueueMessageContent) queue.getLiveMessageContent()).mics.get(0);
        LiveAudioRoomMic second = ((LiveAudioRoomMicQueueMessageContent) queue.getLiveMessageContent()).mics.get(1);
        assertEquals(7, first.user.id);
        assertEquals(2, first.user.origin);
        assertEquals("v", first.user.avatar);
        // The second mic names template "none", which is absent from the map, so its user_id is
        // not copied and the id stays 0.
        assertEquals(0, second.user.id);
        // a known template and no avatar: the mic keeps its empty avatar
        LiveMessage noAvatar = LiveMessageMocker.mock("{\"p\":211,\"m\":{\"mics\":[{\"user_id\":9,\"user\":{\"template\":\"g\"}}]}}", mTemplates);
        assertNull(((LiveAudioRoomMicQueueMessageContent) noAvatar.getLiveMessageContent()).mics.get(0).user.avatar);

        // A null template map is accepted when the message carries no template keys.
        assertTrue(LiveMessageMocker.mock("{\"p\":104,\"m\":{\"text\":\"hi\"}}", null) instanceof LiveCommentMessage);
        LiveTaskMenuMessage task = (LiveTaskMenuMessage) LiveMessageMocker.mock(
                "{\"p\":139,\"m\":{\"icon_type\":\"task\",\"red_dot\":1,\"tips\":\"t\",\"count_down\":5}}", null);
        // count_down is given in seconds: 5 comes back as 5000 milliseconds.
        assertEquals(5000, task.getCountDownTime());
        // 9999 has no class of its own, and "{}" has no "p" at all; both fall back to
        // LiveCommonMessage.
        assertTrue(LiveMessageMocker.mock("{\"p\":9999}", null) instanceof LiveCommonMessage);
        assertTrue(LiveMessageMocker.mock("{}", null) instanceof LiveCommonMessage);
        // Empty text yields null without throwing, unlike the array below.
        assertNull(LiveMessageMocker.mock("", null));
    }

    /**
     * A top-level JSON array is not an object, so parsing fails with org.json's JSONException
     * before any type is chosen.
     */
    @Test(expected = org.json.JSONException.class)
    public void textThatIsNoObjectIsRefused() throws Exception {
        LiveMessageMocker.mock("[1]", mTemplates);
    }
}
