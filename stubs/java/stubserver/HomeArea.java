// Stand-in endpoints for the home lists: the hot, newest, followed, audio and rank live lists (paged by
// page, 1-based, with has_more), the hot list's page-1 extras (banners, 1v1 entry, new-anchor row) and the
// start-up popup. Seed: stubserver/home.json (lives, follows per user, banners, popup).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class HomeArea implements RemixServer.Area {

    private final RemixServer mServer;
    private final JsonObject mSeed = RemixServer.seed("home");
    private final List<JsonObject> mLives = new ArrayList<>();

    HomeArea(RemixServer server) {
        mServer = server;
        for (JsonElement e : mSeed.getAsJsonArray("lives")) {
            mLives.add(e.getAsJsonObject());
        }
    }

    @Override
    public MockResponse dispatch(String path, boolean post, Map<String, String> params, RecordedRequest request) {
        if (post) {
            return null;
        }
        switch (path) {
            case "/v1/live/stream/list":
                return hotList(params);
            case "/v1/live/stream/newest_list":
                return page(sorted(mLives, "created_at"), params);
            case "/v1/live/stream/audio_list":
                return page(filter("audio"), params);
            case "/v1/live/stream/follow_list":
                return followList(params, request);
            case "/v1/live/rank/list":
                return page(sorted(mLives, "charm".equals(params.get("type")) ? "vote_count" : "visitors_count"), params);
            case "/v1/startup/popupWindow":
                JsonObject popup = new JsonObject();
                popup.add("popupwindow", mSeed.get("popupwindow"));
                popup.addProperty("openScreenPics", mSeed.get("openScreenPics").toString());
                return RemixServer.ok(popup);
            default:
                return null;
        }
    }

    private MockResponse hotList(Map<String, String> params) {
        JsonObject body = pageBody(sorted(mLives, "visitors_count"), params);
        if (RemixServer.pageNumber(params) == 1) {
            body.add("banners", mSeed.get("banners"));
            body.add("ovo_enter", mSeed.get("ovo_enter"));
            JsonArray newAnchors = new JsonArray();
            for (JsonElement id : mSeed.getAsJsonArray("hot_newanchor")) {
                for (JsonObject live : mLives) {
                    if (live.get("id").getAsLong() == id.getAsLong()) {
                        newAnchors.add(live);
                    }
                }
            }
            body.add("hot_newanchor", newAnchors);
        }
        return RemixServer.ok(body);
    }

    private MockResponse followList(Map<String, String> params, RecordedRequest request) {
        RemixServer.User user = mServer.sessionUser(params, request);
        if (user == null) {
            return RemixServer.fail(200, 401, "请先登录");
        }
        JsonArray follows = mSeed.getAsJsonObject("follows").getAsJsonArray(String.valueOf(user.id));
        List<JsonObject> lives = new ArrayList<>();
        for (JsonObject live : mLives) {
            long authorId = live.getAsJsonObject("author").get("id").getAsLong();
            for (int i = 0; follows != null && i < follows.size(); i++) {
                if (follows.get(i).getAsLong() == authorId) {
                    lives.add(live);
                }
            }
        }
        return page(lives, params);
    }

    private List<JsonObject> filter(String flag) {
        List<JsonObject> lives = new ArrayList<>();
        for (JsonObject live : mLives) {
            if (live.has(flag) && live.get(flag).getAsBoolean()) {
                lives.add(live);
            }
        }
        return lives;
    }

    private static List<JsonObject> sorted(List<JsonObject> lives, String key) {
        List<JsonObject> list = new ArrayList<>(lives);
        list.sort(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed());
        return list;
    }

    private MockResponse page(List<JsonObject> lives, Map<String, String> params) {
        return RemixServer.ok(pageBody(lives, params));
    }

    private JsonObject pageBody(List<JsonObject> lives, Map<String, String> params) {
        return RemixServer.page(lives, params, mSeed.get("page_size").getAsInt(), "lives");
    }
}
