// The effect endpoints of the server stand-in: the sticker panels' lists, the PK punish stickers
// and the sticker bundle zips (each holds a folder named after the sticker), seeded from
// stubserver/effect.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class EffectArea implements RemixServer.Area {
    private static final String BUNDLE = "/effect/bundle/";

    private final RemixServer mServer;
    private final JsonObject mSeed = RemixServer.seed("effect");
    // sticker id -> its bundle zip
    private final Map<Long, byte[]> mZips = new HashMap<>();

    EffectArea(RemixServer server) {
        mServer = server;
        for (String group : new String[]{"stickers", "punish", "faces"}) {
            for (JsonElement e : mSeed.getAsJsonArray(group)) {
                JsonObject o = e.getAsJsonObject();
                String name = o.get("name").getAsString();
                // Each bundle holds only this small content.json, not the assets a real sticker
                // bundle carries.
                byte[] content = ("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8);
                mZips.put((o.has("id") ? o.get("id") : o.get("stick_id")).getAsLong(),
                        RemixServer.zip(new String[]{name + "/content.json"}, new byte[][]{content}));
            }
        }
    }

    @Override
    public MockResponse dispatch(String path, boolean post, Map<String, String> params, RecordedRequest request) {
        if (post) {
            return null;
        }
        if (path.equals("/v1/sticker/list")) {
            return stickers(params);
        }
        if (path.equals("/v1/pk/punish/list")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : mSeed.getAsJsonArray("punish")) {
                list.add(bundle(e.getAsJsonObject(), "stick_id"));
            }
            JsonObject body = new JsonObject();
            body.add("list", list);
            return RemixServer.ok(body);
        }
        if (path.startsWith(BUNDLE) && path.endsWith(".zip")) {
            byte[] zip;
            try {
                zip = mZips.get(Long.parseLong(path.substring(BUNDLE.length(), path.length() - 4)));
            } catch (NumberFormatException e) {
                zip = null;
            }
            // a downloader's HEAD trial gets the length without the body
            return zip == null ? RemixServer.fail(404, -404, "not found") : RemixServer.file("application/zip", zip, request);
        }
        return null;
    }

    // the stickers of one type (default 256), a page (from 1) at a time
    private MockResponse stickers(Map<String, String> params) {
        String type = RemixServer.isEmpty(params.get("type")) ? "256" : params.get("type");
        List<JsonObject> stickers = new ArrayList<>();
        for (JsonElement e : mSeed.getAsJsonArray("stickers")) {
            JsonObject sticker = e.getAsJsonObject();
            if (type.equals(sticker.get("type").getAsString())) {
                JsonObject item = bundle(sticker, "id");
                item.add("title", sticker.get("title"));
                stickers.add(item);
            }
        }
        return RemixServer.ok(RemixServer.page(stickers, params, mSeed.get("page_size").getAsInt(), "list"));
    }

    private JsonObject bundle(JsonObject seed, String idKey) {
        long id = seed.get(idKey).getAsLong();
        JsonObject item = new JsonObject();
        item.addProperty(idKey, id);
        item.addProperty("name", seed.get("name").getAsString());
        item.addProperty("download_url", mServer.url() + BUNDLE + id + ".zip");
        item.addProperty("md5", RemixServer.md5(mZips.get(id)));
        return item;
    }
}
