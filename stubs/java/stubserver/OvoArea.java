package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The 1v1 endpoints: anchors (seeded in ovo.json) with price, privilege and call-on-hold; rooms an
 * anchor opens and others look up or check before calling; reports made during a call.
 */
public class OvoArea implements RemixServer.Area {

    private static class Anchor {
        JsonObject author;
        long platformId;
        String origin, originId;
        int price, privilege, callOnHold;
        long roomId;
        String location, chatType;
    }

    private final List<Anchor> mAnchors = new ArrayList<>();
    private final List<Map<String, String>> mReports = new ArrayList<>();
    private long mNextRoomId;

    OvoArea() {
        JsonObject seed = RemixServer.seed("ovo");
        for (JsonElement e : seed.getAsJsonArray("anchors")) {
            JsonObject o = e.getAsJsonObject();
            Anchor a = new Anchor();
            a.author = new JsonObject();
            for (String key : new String[]{"id", "platformId", "origin", "originId", "name"}) {
                a.author.add(key, o.get(key));
            }
            a.platformId = o.get("platformId").getAsLong();
            a.origin = o.get("origin").getAsString();
            a.originId = o.get("originId").getAsString();
            a.price = o.get("price").getAsInt();
            a.privilege = o.get("privilege").getAsInt();
            a.callOnHold = o.get("call_on_hold").getAsInt();
            mAnchors.add(a);
        }
        mNextRoomId = seed.get("first_room_id").getAsLong();
    }

    /** The reports kept (round_id, to_id, to_source, comment). */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(mReports);
    }

    @Override
    public synchronized MockResponse dispatch(String path, boolean post, Map<String, String> params, RecordedRequest request) {
        switch (path) {
            case "/v1/onematch/anchor/info":
                return post ? null : anchorInfo(params);
            case "/v1/onematch/create1v1":
                return post ? createRoom(params) : null;
            case "/v1/onematch/select1v1":
                return post ? null : selectRoom(params);
            case "/v1/onematch/call/valid":
                return post ? null : callValid(params);
            case "/v1/onematch/call_on_hold/switch":
                return post ? switchCallOnHold(params) : null;
            case "/v1/onematch/user/report":
                return post ? report(params) : null;
            default:
                return null;
        }
    }

    private Anchor byPlatformId(String platformId) {
        for (Anchor a : mAnchors) {
            if (String.valueOf(a.platformId).equals(platformId)) {
                return a;
            }
        }
        return null;
    }

    private Anchor bySource(String origin, String originId) {
        for (Anchor a : mAnchors) {
            if (a.origin.equals(origin) && a.originId.equals(originId)) {
                return a;
            }
        }
        return null;
    }

    private Anchor byRoom(String roomId) {
        for (Anchor a : mAnchors) {
            if (a.roomId > 0 && String.valueOf(a.roomId).equals(roomId)) {
                return a;
            }
        }
        return null;
    }

    // a user who is no anchor gets zeros: no room, no privilege
    private MockResponse anchorInfo(Map<String, String> params) {
        Anchor a = byPlatformId(params.get("user_id"));
        JsonObject body = new JsonObject();
        body.addProperty("room_id", a == null ? 0 : a.roomId);
        body.addProperty("price", a == null ? 0 : a.price);
        body.addProperty("privilege", a == null ? 0 : a.privilege);
        body.addProperty("call_on_hold", a == null ? 0 : a.callOnHold);
        if (a != null) {
            body.add("author", a.author.deepCopy());
        }
        return RemixServer.ok(body);
    }

    private MockResponse room(Anchor a) {
        JsonObject body = new JsonObject();
        body.addProperty("room_id", a.roomId);
        body.addProperty("price", a.price);
        body.addProperty("chat_type", a.chatType);
        if (a.location != null) {
            body.addProperty("location", a.location);
        }
        body.add("author", a.author.deepCopy());
        return RemixServer.ok(body);
    }

    private MockResponse createRoom(Map<String, String> params) {
        Anchor a = bySource(params.get("source"), params.get("source_id"));
        if (a == null || a.privilege <= 0) {
            return RemixServer.fail(200, -1, "not an anchor");
        }
        if (a.roomId == 0) {
            a.roomId = mNextRoomId++;
        }
        a.chatType = RemixServer.isEmpty(params.get("chat_type")) ? "video" : params.get("chat_type");
        a.location = params.get("location");
        return room(a);
    }

    private MockResponse selectRoom(Map<String, String> params) {
        Anchor a = byRoom(params.get("room_id"));
        return a == null ? RemixServer.fail(200, -2, "room closed") : room(a);
    }

    // a call is valid while the anchor asked for has a room open and does not hold calls
    private MockResponse callValid(Map<String, String> params) {
        if (RemixServer.isEmpty(params.get("source_id"))) {
            return RemixServer.fail(200, -1, "no caller");
        }
        if (RemixServer.isEmpty(params.get("query_source_id"))) {
            return RemixServer.ok(new JsonObject());
        }
        Anchor a = bySource(params.get("query_source"), params.get("query_source_id"));
        if (a == null || a.roomId == 0) {
            return RemixServer.fail(200, -2, "anchor offline");
        }
        if (a.callOnHold == 1) {
            return RemixServer.fail(200, -3, "anchor busy");
        }
        return room(a);
    }

    private MockResponse switchCallOnHold(Map<String, String> params) {
        Anchor a = bySource(params.get("source"), params.get("source_id"));
        if (a == null) {
            return RemixServer.fail(200, -1, "not an anchor");
        }
        a.callOnHold = "1".equals(params.get("call_on_hold")) ? 1 : 0;
        JsonObject body = new JsonObject();
        body.addProperty("call_on_hold", a.callOnHold);
        return RemixServer.ok(body);
    }

    private MockResponse report(Map<String, String> params) {
        if (RemixServer.isEmpty(params.get("round_id")) || RemixServer.isEmpty(params.get("comment"))) {
            return RemixServer.fail(200, -1, "round or reason missing");
        }
        Map<String, String> report = new HashMap<>();
        for (String key : new String[]{"round_id", "to_id", "to_source", "comment"}) {
            report.put(key, params.get(key));
        }
        mReports.add(report);
        return RemixServer.ok(new JsonObject());
    }
}
