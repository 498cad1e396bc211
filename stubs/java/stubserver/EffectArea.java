// The effect endpoints of the server stand-in: the sticker panels' lists, the PK punish stickers
// and the sticker bundle zips (each holds a folder named after the sticker), seeded from
// stubserver/effect.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

class EffectArea implements RemixServer.Area {
    private static final String BUNDLE = "/effect/bundle/";

    private final RemixServer mServer;
    private final JsonObject mSeed = RemixServer.seed("effect");

    EffectArea(RemixServer server) {
        mServer = server;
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
            long id;
            try {
                id = Long.parseLong(path.substring(BUNDLE.length(), path.length() - 4));
            } catch (NumberFormatException e) {
                return RemixServer.fail(404, -404, "not found");
            }
            String name = nameOf(id);
            if (name == null) {
                return RemixServer.fail(404, -404, "not found");
            }
            byte[] zip = zip(name);
            MockResponse response = new MockResponse().setHeader("Content-Type", "application/zip");
            // a downloader's HEAD trial gets the length without the body
            return "HEAD".equals(request.getMethod()) ? response.setHeader("Content-Length", zip.length)
                    : response.setBody(new Buffer().write(zip));
        }
        return null;
    }

    // the stickers of one type (default 256), a page (from 1) at a time
    private MockResponse stickers(Map<String, String> params) {
        String type = RemixServer.isEmpty(params.get("type")) ? "256" : params.get("type");
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(params.get("page")));
        } catch (NumberFormatException ignored) {
        }
        int size = mSeed.get("page_size").getAsInt();
        JsonArray list = new JsonArray();
        int index = 0;
        for (JsonElement e : mSeed.getAsJsonArray("stickers")) {
            JsonObject sticker = e.getAsJsonObject();
            if (!type.equals(sticker.get("type").getAsString())) {
                continue;
            }
            if (index >= (page - 1) * size && index < page * size) {
                JsonObject item = bundle(sticker, "id");
                item.add("title", sticker.get("title"));
                list.add(item);
            }
            index++;
        }
        JsonObject body = new JsonObject();
        body.add("list", list);
        body.addProperty("has_more", index > page * size);
        return RemixServer.ok(body);
    }

    private JsonObject bundle(JsonObject seed, String idKey) {
        long id = seed.get(idKey).getAsLong();
        String name = seed.get("name").getAsString();
        JsonObject item = new JsonObject();
        item.addProperty(idKey, id);
        item.addProperty("name", name);
        item.addProperty("download_url", mServer.url() + BUNDLE + id + ".zip");
        item.addProperty("md5", md5(zip(name)));
        return item;
    }

    private String nameOf(long id) {
        for (String group : new String[]{"stickers", "punish", "faces"}) {
            for (JsonElement e : mSeed.getAsJsonArray(group)) {
                JsonObject o = e.getAsJsonObject();
                JsonElement key = o.has("id") ? o.get("id") : o.get("stick_id");
                if (key.getAsLong() == id) {
                    return o.get("name").getAsString();
                }
            }
        }
        return null;
    }

    private static byte[] zip(String name) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry(name + "/content.json");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("{\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
