// Server stand-in, router area: the hot-room lookup and live detail the live links resolve through,
// follow / unfollow (kept per signed-in user), and the web pages the web screens open.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class RouterArea implements RemixServer.Area {

    private final RemixServer mServer;
    private final List<JsonObject> mLives = new ArrayList<>();
    private final JsonObject mPages;
    // user id -> followed users, each "origin_originId"
    private final Map<Long, Set<String>> mFollows = new HashMap<>();

    RouterArea(RemixServer server) {
        mServer = server;
        JsonObject seed = RemixServer.seed("router");
        for (JsonElement e : seed.getAsJsonArray("lives")) {
            mLives.add(e.getAsJsonObject());
        }
        mPages = seed.getAsJsonObject("pages");
    }

    @Override
    public MockResponse dispatch(String path, boolean post, Map<String, String> params, RecordedRequest request) {
        switch (path) {
            case "/v1/live/hot/topn":
                return post ? null : hotTopN(params.get("position"));
            case "/v1/live/detail":
                return post ? null : liveDetail(params.get("creator_id"), params.get("creator_source"));
            case "/user/follow":
                return post ? follow(params, request, true, params.get("f_source"), params.get("f_uid")) : null;
            case "/user/unfollow":
                return post ? follow(params, request, false, params.get("unf_source"), params.get("unf_uid")) : null;
        }
        if (!post && mPages.has(path)) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
                    .setBody(mPages.get(path).getAsString());
        }
        return null;
    }

    // the anchor of the position-th room (1-based) among the rooms on air, in rank order; 0 past the end
    private MockResponse hotTopN(String position) {
        int pos;
        try {
            pos = Integer.parseInt(position);
        } catch (NumberFormatException e) {
            return RemixServer.fail(200, -1, "bad position");
        }
        long anchorId = 0;
        int rank = 0;
        for (JsonObject live : mLives) {
            if (live.get("status").getAsInt() != 0 && ++rank == pos) {
                anchorId = live.getAsJsonObject("author").get("originId").getAsLong();
                break;
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("anchor_id", anchorId);
        return RemixServer.ok(body);
    }

    // the creator's room (status 0 once ended); an unknown creator has none
    private MockResponse liveDetail(String creatorId, String creatorSource) {
        for (JsonObject live : mLives) {
            JsonObject author = live.getAsJsonObject("author");
            if (author.get("originId").getAsString().equals(creatorId)
                    && author.get("origin").getAsString().equals(creatorSource)) {
                return RemixServer.ok(live.deepCopy());
            }
        }
        return RemixServer.fail(200, -1, "直播不存在");
    }

    private MockResponse follow(Map<String, String> params, RecordedRequest request, boolean follow, String source, String uid) {
        RemixServer.User user = mServer.sessionUser(params, request);
        if (user == null) {
            return RemixServer.fail(200, -1, "请先登录");
        }
        if (RemixServer.isEmpty(source) || RemixServer.isEmpty(uid)) {
            return RemixServer.fail(200, -1, "用户不存在");
        }
        if (uid.equals(String.valueOf(user.originId)) && source.equals(user.origin)) {
            return RemixServer.fail(200, -1, "不能关注自己");
        }
        Set<String> follows = mFollows.computeIfAbsent(user.id, id -> new HashSet<>());
        String key = source + "_" + uid;
        if (follow ? !follows.add(key) : !follows.remove(key)) {
            return RemixServer.fail(200, -1, follow ? "已关注" : "未关注");
        }
        return RemixServer.ok(new JsonObject());
    }
}
