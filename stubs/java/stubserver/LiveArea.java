// Stand-in for the live endpoints of the app's server: anchor covers, name change, streams with
// their figures and the location they were started at, each live's room and its websocket
// (relaying a room's messages to the room, a member's enter with the member's name), the room menu
// options and the family create check. Seeded from stubserver/live.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class LiveArea implements RemixServer.Area {

    private static final String ROOM_PATH = "/v1/live/room/";
    private static final String COVER_PATH = "/v1/anchorcover/cover/file/";

    static class Stream {
        String id;
        long anchorId, roomId, startMillis;
        boolean live = true;
        long likes, gifts;
        // viewers who joined the room during the live
        final List<Long> audience = new ArrayList<>();
        final Map<WebSocket, Long> members = new HashMap<>();
        // where the anchor started it (lat, lon, city, district), when the start form sent it
        final Map<String, String> location = new HashMap<>();
    }

    private final RemixServer mServer;
    private final JsonObject mSeed;
    private final Map<Long, String> mCovers = new HashMap<>();
    private final Map<String, byte[]> mCoverFiles = new HashMap<>();
    // anchor id -> the anchor's last stream
    private final Map<Long, Stream> mStreams = new HashMap<>();
    private final Set<Long> mFirstLiveDone = new HashSet<>();
    private long mNextRoomId;

    LiveArea(RemixServer server) {
        mServer = server;
        mSeed = RemixServer.seed("live");
        mNextRoomId = mSeed.get("first_room_id").getAsLong();
        JsonObject covers = mSeed.getAsJsonObject("covers");
        for (String id : covers.keySet()) {
            mCovers.put(Long.parseLong(id), covers.get(id).getAsString());
        }
    }

    /** Where the anchor's last stream was started, as the start form sent it; empty when it sent none. */
    public Map<String, String> streamLocation(long anchorId) {
        synchronized (mServer) {
            Stream stream = mStreams.get(anchorId);
            return stream != null ? new HashMap<>(stream.location) : null;
        }
    }

    @Override
    public MockResponse dispatch(String path, boolean post, Map<String, String> params, RecordedRequest request) {
        switch (path) {
            case "/v1/live/room/server":
                return post ? null : roomServer(params);
            case "/mission/guide/list":
                return post ? null : menuOptions();
            case "/family/create/check":
                return post ? null : familyCheck(params, request);
        }
        if (path.startsWith(ROOM_PATH) && !post) {
            return joinRoom(path.substring(ROOM_PATH.length()), params);
        }
        if (path.startsWith(COVER_PATH) && !post) {
            byte[] file = mCoverFiles.get(path.substring(COVER_PATH.length()));
            return file == null ? null : RemixServer.file("image/jpeg", file, request);
        }
        RemixServer.User user = mServer.sessionUser(params, request);
        switch (path) {
            case "/v1/anchorcover/cover/data":
                if (post) return null;
                if (user == null) return RemixServer.notSignedIn();
                JsonObject cover = new JsonObject();
                cover.addProperty("cover_url", mCovers.getOrDefault(user.originId, ""));
                return RemixServer.ok(cover);
            case "/v1/anchorcover/cover/upload":
                if (!post) return null;
                if (user == null) return RemixServer.notSignedIn();
                return uploadCover(user, request);
            case "/v1/user/modify":
                if (!post) return null;
                if (user == null) return RemixServer.notSignedIn();
                String name = params.get("name");
                if (RemixServer.isEmpty(name) || name.length() > 16) {
                    return RemixServer.fail(200, -1, "昵称不可用");
                }
                user.name = name;
                JsonObject modified = new JsonObject();
                modified.addProperty("name", name);
                return RemixServer.ok(modified);
            case "/v1/live/stream/new":
                if (!post) return null;
                if (user == null) return RemixServer.notSignedIn();
                return newStream(user, params);
            case "/v1/live/stream/delete":
                if (!post) return null;
                if (user == null) return RemixServer.notSignedIn();
                return deleteStream(user, params.get("stream_id"));
        }
        return null;
    }

    private MockResponse uploadCover(RemixServer.User user, RecordedRequest request) {
        byte[] file;
        try {
            Map<String, byte[]> parts = RemixServer.multipart(request);
            file = parts == null ? null : parts.get("file");
        } catch (IOException e) {
            return RemixServer.fail(200, -1, "bad upload");
        }
        if (file == null) {
            return RemixServer.fail(200, -1, "file missing");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        mCoverFiles.put(name, file);
        String url = mServer.url() + COVER_PATH + name;
        mCovers.put(user.originId, url);
        JsonObject body = new JsonObject();
        body.addProperty("url", url);
        return RemixServer.ok(body);
    }

    private MockResponse newStream(RemixServer.User user, Map<String, String> params) {
        if (contains(mSeed.getAsJsonArray("auth_required"), user.originId)) {
            return RemixServer.fail(200, -1709, mSeed.get("auth_required_msg").getAsString());
        }
        String title = params.getOrDefault("content", "");
        for (JsonElement word : mSeed.getAsJsonArray("forbidden_words")) {
            if (title.contains(word.getAsString())) {
                return RemixServer.fail(200, -1116, mSeed.get("forbidden_msg").getAsString());
            }
        }
        Stream stream = mStreams.get(user.originId);
        // a live still running goes on with its stream and room
        if (stream == null || !stream.live) {
            stream = new Stream();
            stream.id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            stream.anchorId = user.originId;
            stream.roomId = mNextRoomId++;
            stream.startMillis = System.currentTimeMillis();
            for (String key : new String[]{"lat", "lon", "city", "district"}) {
                if (params.containsKey(key)) {
                    stream.location.put(key, params.get(key));
                }
            }
            mStreams.put(user.originId, stream);
        }
        boolean first = mFirstLiveDone.add(user.originId);
        JsonObject body = new JsonObject();
        body.addProperty("stream_id", stream.id);
        body.addProperty("rtmp_publish_url", mServer.url().replace("http://", "rtmp://") + "/live/" + stream.id);
        body.addProperty("rtmp_live_url", mServer.url().replace("http://", "rtmp://") + "/live/" + stream.id);
        body.addProperty("is_first", first);
        body.addProperty("content", title);
        body.add("author", author(user));
        JsonObject share = new JsonObject();
        share.addProperty("title", user.name + mSeed.get("share_title").getAsString());
        share.addProperty("caption", title);
        share.addProperty("url", mServer.url() + "/live/" + stream.id);
        body.add("share", share);
        return RemixServer.ok(body);
    }

    private static JsonObject author(RemixServer.User user) {
        JsonObject author = new JsonObject();
        author.addProperty("id", user.id);
        author.addProperty("origin", user.origin);
        author.addProperty("originId", user.originId);
        author.addProperty("name", user.name);
        return author;
    }

    private MockResponse deleteStream(RemixServer.User user, String streamId) {
        Stream stream = mStreams.get(user.originId);
        if (stream == null || !stream.id.equals(streamId) || !stream.live) {
            return RemixServer.fail(200, -1, "stream not found");
        }
        stream.live = false;
        JsonObject body = new JsonObject();
        body.addProperty("duration", (System.currentTimeMillis() - stream.startMillis) / 1000);
        body.addProperty("online", stream.audience.size());
        body.addProperty("likes", stream.likes);
        body.addProperty("gifts", stream.gifts);
        return RemixServer.ok(body);
    }

    private MockResponse roomServer(Map<String, String> params) {
        Stream stream = null;
        try {
            stream = mStreams.get(Long.parseLong(params.get("anchor_id")));
        } catch (NumberFormatException e) {
            // no anchor
        }
        if (stream == null || !stream.live) {
            return RemixServer.fail(200, -1002, "直播已结束");
        }
        JsonObject body = new JsonObject();
        body.addProperty("room_id", stream.roomId);
        body.addProperty("ip", mServer.url().replace("http://", "ws://") + ROOM_PATH + stream.roomId);
        body.add("live_tabs", mSeed.get("live_tabs").deepCopy());
        body.add("templates", mSeed.get("templates").deepCopy());
        return RemixServer.ok(body);
    }

    private MockResponse menuOptions() {
        JsonObject body = new JsonObject();
        JsonArray list = mSeed.getAsJsonArray("menu_options").deepCopy();
        boolean unclaimed = false;
        for (JsonElement option : list) {
            unclaimed |= option.getAsJsonObject().has("unclaimed") && option.getAsJsonObject().get("unclaimed").getAsBoolean();
        }
        body.add("list", list);
        // a task reward waits to be claimed
        body.addProperty("unclaimed", unclaimed);
        return RemixServer.ok(body);
    }

    private MockResponse familyCheck(Map<String, String> params, RecordedRequest request) {
        RemixServer.User user = mServer.sessionUser(params, request);
        if (user == null) {
            return RemixServer.notSignedIn();
        }
        if (user.level < mSeed.get("family_min_level").getAsInt()) {
            return RemixServer.fail(200, -1, mSeed.get("family_level_msg").getAsString());
        }
        return RemixServer.ok(new JsonObject());
    }

    private Stream room(long roomId) {
        for (Stream stream : mStreams.values()) {
            if (stream.roomId == roomId && stream.live) {
                return stream;
            }
        }
        return null;
    }

    private MockResponse joinRoom(String roomId, Map<String, String> params) {
        Stream stream;
        long uid;
        try {
            stream = room(Long.parseLong(roomId));
            uid = Long.parseLong(params.getOrDefault("uid", "0"));
        } catch (NumberFormatException e) {
            return null;
        }
        if (stream == null) {
            return RemixServer.fail(404, -404, "room not found");
        }
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (mServer) {
                    stream.members.put(webSocket, uid);
                    if (uid != stream.anchorId) {
                        if (!stream.audience.contains(uid)) {
                            stream.audience.add(uid);
                        }
                        RemixServer.User member = mServer.user(uid);
                        relay(stream, null, message(uid, member != null ? member.name : null, 4, null));
                        JsonObject online = new JsonObject();
                        online.addProperty("online", stream.audience.size());
                        relay(stream, null, message(0, null, 22, online));
                    }
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                synchronized (mServer) {
                    JsonObject json;
                    try {
                        json = JsonParser.parseString(text).getAsJsonObject();
                    } catch (RuntimeException e) {
                        return;
                    }
                    int type = json.has("p") ? json.get("p").getAsInt() : -1;
                    if (type == 3) {
                        stream.likes++;
                    } else if (type == 6 || type == 56) {
                        if (type == 6 && !pay(stream, webSocket, json)) {
                            // not relayed; the sender's room shows the refusal
                            JsonObject refusal = new JsonObject();
                            refusal.addProperty("text", mServer.area(GiftArea.class).shortOfCoins());
                            webSocket.send(message(0, null, 13, refusal));
                            return;
                        }
                        stream.gifts++;
                    }
                    relay(stream, webSocket, text);
                }
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                synchronized (mServer) {
                    stream.members.remove(webSocket);
                }
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                synchronized (mServer) {
                    stream.members.remove(webSocket);
                }
            }
        });
    }

    // a gift sent to the room (p 6) costs its sender price x count
    private boolean pay(Stream stream, WebSocket sender, JsonObject json) {
        JsonObject content = json.has("m") ? json.getAsJsonObject("m") : new JsonObject();
        JsonObject gift = content.has("gift") ? content.getAsJsonObject("gift") : new JsonObject();
        return gift.has("id") && mServer.area(GiftArea.class).pay(stream.members.get(sender), stream.anchorId,
                gift.get("id").getAsLong(), content.has("count") ? content.get("count").getAsInt() : 1);
    }

    private static String message(long uid, String name, int type, JsonObject content) {
        JsonObject json = new JsonObject();
        json.addProperty("u", uid);
        json.addProperty("n", name);
        json.addProperty("p", type);
        if (content != null) {
            json.add("m", content);
        }
        return json.toString();
    }

    // to every member of the room but the sender
    private static void relay(Stream stream, WebSocket sender, String text) {
        for (WebSocket member : stream.members.keySet()) {
            if (member != sender) {
                member.send(text);
            }
        }
    }

    private static boolean contains(JsonArray array, long id) {
        for (JsonElement e : array) {
            if (e.getAsLong() == id) {
                return true;
            }
        }
        return false;
    }
}
