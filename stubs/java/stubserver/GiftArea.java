package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Gifts: the gift part of the app config, the gift resource zips (built here: a few plain frame
 * PNGs, or a placeholder alpha video), balance and level for the gift box, gifts paid for from the
 * balance, noble config and status. A gift with "unlock_spent" is locked for a user until the user
 * has spent that many coins on gifts (in the anchor's rooms when the config is asked for an anchor).
 */
class GiftArea implements RemixServer.Area {

    private final RemixServer mServer;
    private final JsonObject mSeed = RemixServer.seed("gift");
    // resource path -> bytes
    private final Map<String, byte[]> mFiles = new HashMap<>();
    // coins by user id, seeded; a user without an entry has never charged
    private final Map<String, Long> mBalances = new HashMap<>();
    // coins spent on gifts by user id, and by "user id@anchor id"
    private final Map<String, Long> mSpent = new HashMap<>();

    GiftArea(RemixServer server) {
        mServer = server;
        for (JsonElement e : mSeed.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            long id = gift.get("id").getAsLong();
            if (gift.has("vap")) {
                mFiles.put("/gift/" + id + "_gv2.zip", RemixServer.zip(new String[]{"anim.mp4"}, new byte[][]{video(id)}));
            }
            if (gift.has("parts")) {
                // each part one frame longer than the one before, so no two zips are alike
                int frames = gift.get("frames").getAsInt();
                for (JsonElement part : gift.getAsJsonArray("parts")) {
                    String[] names = new String[frames];
                    byte[][] data = new byte[frames][];
                    for (int i = 0; i < frames; i++) {
                        names[i] = String.format("%04d.png", i);
                        data[i] = frame(i, frames);
                    }
                    mFiles.put("/gift/" + id + "_" + part.getAsString() + ".zip", RemixServer.zip(names, data));
                    frames++;
                }
            }
        }
        for (String uid : mSeed.getAsJsonObject("balance").keySet()) {
            mBalances.put(uid, mSeed.getAsJsonObject("balance").get(uid).getAsLong());
        }
        for (String level : mSeed.getAsJsonObject("nobleDataMap").keySet()) {
            mFiles.put("/gift/medal/" + level + ".png", frame(Integer.parseInt(level), 3));
        }
    }

    /** The gift part of the app config: gifts with their zip urls, md5s and locks for the asking user, and the gift box categories. */
    JsonObject config(JsonObject config, Map<String, String> params, RecordedRequest request) {
        String uid = uid(params, request);
        String anchorId = params.get("anchor_id");
        long spent = mSpent.getOrDefault(anchorId == null ? uid : uid + "@" + anchorId, 0L);
        JsonObject all = new JsonObject();
        for (JsonElement e : mSeed.getAsJsonArray("gifts")) {
            JsonObject seed = e.getAsJsonObject();
            long id = seed.get("id").getAsLong();
            JsonObject gift = new JsonObject();
            gift.addProperty("id", id);
            gift.addProperty("giftId", id);
            gift.addProperty("giftName", seed.get("giftName").getAsString());
            gift.addProperty("expr", seed.get("expr").getAsLong());
            gift.addProperty("groupSend", seed.has("groupSend"));
            gift.addProperty("continueAble", seed.has("continueAble"));
            gift.addProperty("locked", seed.has("unlock_spent") && spent < seed.get("unlock_spent").getAsLong());
            if (seed.has("vap")) {
                gift.add("gv2", resource("/gift/" + id + "_gv2.zip"));
            }
            if (seed.has("parts")) {
                for (JsonElement part : seed.getAsJsonArray("parts")) {
                    JsonArray array = new JsonArray();
                    array.add(resource("/gift/" + id + "_" + part.getAsString() + ".zip"));
                    gift.add(part.getAsString(), array);
                }
            }
            all.add(String.valueOf(id), gift);
        }
        config.add("allGiftDataMap", all);
        config.add("giftCategories", mSeed.get("giftCategories").deepCopy());
        return config;
    }

    // free gifts taken, by user id
    private final Map<String, Integer> mFreeGifts = new HashMap<>();

    @Override
    public MockResponse dispatch(String path, boolean post, Map<String, String> params, RecordedRequest request) {
        if (post) {
            return path.equals("/v1/gift/free/get") ? takeFreeGift(uid(params, request)) : null;
        }
        byte[] file = mFiles.get(path);
        if (file != null) {
            return RemixServer.file(path.endsWith(".png") ? "image/png" : "application/zip", file, request);
        }
        JsonObject body = new JsonObject();
        switch (path) {
            case "/user/balance": {
                String uid = uid(params, request);
                if (uid == null) {
                    return RemixServer.notSignedIn();
                }
                body.addProperty("coin", mBalances.getOrDefault(uid, 0L));
                body.addProperty("first_charge_1v1", !mBalances.containsKey(uid));
                return RemixServer.ok(body);
            }
            case "/user/expr": {
                JsonElement expr = mSeed.getAsJsonObject("expr").get(String.valueOf(params.get("user_id")));
                return RemixServer.ok(expr == null ? body : expr.getAsJsonObject().deepCopy());
            }
            case "/noble_config": {
                JsonObject dataMap = mSeed.getAsJsonObject("nobleDataMap").deepCopy();
                for (String level : dataMap.keySet()) {
                    JsonObject data = dataMap.getAsJsonObject(level);
                    data.addProperty("medal", mServer.url() + data.get("medal").getAsString());
                }
                body.add("nobleDataMap", dataMap);
                body.add("lightMap", mSeed.get("lightMap").deepCopy());
                body.add("privileges", new JsonArray());
                return RemixServer.ok(body);
            }
            case "/noble/loadstatus": {
                // the whole answer is the level -> status map
                String uid = uid(params, request);
                JsonElement status = uid == null ? null : mSeed.getAsJsonObject("nobleStatus").get(uid);
                return RemixServer.json(200, status == null ? new JsonObject() : status.getAsJsonObject().deepCopy());
            }
        }
        return null;
    }

    /**
     * The sender pays price x count of a gift sent in the anchor's room; false (nothing paid) for an
     * unknown gift or a balance short of it.
     */
    boolean pay(long senderId, long anchorId, long giftId, int count) {
        for (JsonElement e : mSeed.getAsJsonArray("gifts")) {
            JsonObject gift = e.getAsJsonObject();
            if (gift.get("id").getAsLong() == giftId) {
                String uid = String.valueOf(senderId);
                long cost = gift.get("price").getAsLong() * Math.max(count, 1);
                long balance = mBalances.getOrDefault(uid, 0L);
                if (balance < cost) {
                    return false;
                }
                mBalances.put(uid, balance - cost);
                mSpent.merge(uid, cost, Long::sum);
                mSpent.merge(uid + "@" + anchorId, cost, Long::sum);
                return true;
            }
        }
        return false;
    }

    /** The refusal a sender short of coins gets. */
    String shortOfCoins() {
        return mSeed.get("short_of_coins").getAsString();
    }

    /** A viewer takes a free gift: counted per user up to the day's limit; the reply starts the next countdown. */
    private MockResponse takeFreeGift(String uid) {
        if (uid == null) {
            return RemixServer.notSignedIn();
        }
        JsonObject free = mSeed.getAsJsonObject("freeGift");
        int count = mFreeGifts.getOrDefault(uid, 0);
        if (count >= free.get("max").getAsInt()) {
            return RemixServer.fail(200, -1, free.get("max_msg").getAsString());
        }
        mFreeGifts.put(uid, ++count);
        JsonObject body = new JsonObject();
        body.addProperty("count", count);
        body.addProperty("duration", free.get("duration").getAsLong());
        return RemixServer.ok(body);
    }

    private String uid(Map<String, String> params, RecordedRequest request) {
        RemixServer.User user = mServer.sessionUser(params, request);
        return user == null ? null : String.valueOf(user.originId);
    }

    private JsonObject resource(String path) {
        JsonObject data = new JsonObject();
        data.addProperty("zipUrl", mServer.url() + path);
        data.addProperty("zipMd5", RemixServer.md5(mFiles.get(path)));
        return data;
    }

    // a plain 48x48 frame, one shade per frame, bands so it is over 100 bytes
    private static byte[] frame(int index, int count) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int shade = 80 + 150 * index / Math.max(1, count);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, ((y / 6) % 2 == 0) ? (shade << 16) | 0x3050 : 0xffffff);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // stands in for an alpha video: the player stand-in reads no frames from it
    private static byte[] video(long id) {
        byte[] data = new byte[256];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + id);
        }
        return data;
    }
}
