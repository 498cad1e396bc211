// Stand-in for the app's server (not reachable here): the endpoints the app calls, on 127.0.0.1 with a
// free port, seeded from stubserver/seed.json and keeping real state (sessions, push bindings, reports).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class RemixServer extends Dispatcher {

    private final MockWebServer mServer = new MockWebServer();
    private final JsonObject mSeed;
    private final List<User> mUsers = new ArrayList<>();
    // session token -> user
    private final Map<String, User> mSessions = new HashMap<>();
    // push token -> user id of its user bind, 0 when bound to the device only
    private final Map<String, Long> mPushBindings = new HashMap<>();
    private final List<Map<String, String>> mReports = new ArrayList<>();
    private final List<Map<String, String>> mLaunches = new ArrayList<>();
    // the other areas' endpoints, each in its own class beside this one
    private final List<Area> mAreas = new ArrayList<>();
    private final GiftArea mGifts;

    /** One area's endpoints (live, gifts, 1v1, ...): answers its paths, null for the others. */
    interface Area {
        MockResponse dispatch(String path, boolean post, Map<String, String> params, RecordedRequest request);
    }

    static class User {
        long id, platformId, originId;
        String origin, phone, name, avatar;
        int followCount, level;
    }

    private RemixServer(JsonObject seed) {
        mSeed = seed;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.platformId = o.get("platformId").getAsLong();
            u.originId = o.get("originId").getAsLong();
            u.origin = o.get("origin").getAsString();
            u.phone = o.get("phone").getAsString();
            u.name = o.get("name").getAsString();
            u.avatar = o.get("avatar").getAsString();
            u.followCount = o.get("followCount").getAsInt();
            u.level = o.get("level").getAsInt();
            mUsers.add(u);
        }
        mAreas.add(new OvoArea());
        mAreas.add(new EffectArea(this));
        mAreas.add(new AuthArea(this));
        mAreas.add(new RouterArea(this));
        mAreas.add(new HomeArea(this));
        mAreas.add(new LiveArea(this));
        mGifts = new GiftArea(this);
        mAreas.add(mGifts);
    }

    /** An area's own seed, stubserver/<name>.json. */
    static JsonObject seed(String name) {
        try (Reader reader = new InputStreamReader(
                RemixServer.class.getResourceAsStream("/stubserver/" + name + ".json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static RemixServer start() {
        try {
            RemixServer server = new RemixServer(seed("seed"));
            server.mServer.setDispatcher(server);
            server.mServer.start(InetAddress.getByName("127.0.0.1"), 0);
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getPort();
    }

    public void stop() {
        try {
            mServer.shutdown();
        } catch (IOException e) {
            // the socket is closed; a serving thread still winding down (an app download cut off) ends by itself
            System.err.println("stand-in stop: " + e.getMessage());
        }
    }

    /** The area of this type, to read its kept state. */
    public <T> T area(Class<T> type) {
        for (Area area : mAreas) {
            if (type.isInstance(area)) {
                return type.cast(area);
            }
        }
        return null;
    }

    /** The user reports kept (s_source, s_uid, c_source, c_uid, c_content). */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(mReports);
    }

    /** The launch reports kept, one query map each. */
    public synchronized List<Map<String, String>> launches() {
        return new ArrayList<>(mLaunches);
    }

    /** A session for the seeded user with this origin id, as a sign-in gives; its token. */
    public synchronized String signIn(long originId) {
        User u = user(originId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + originId);
        }
        return newSession(u);
    }

    /** The seeded user with this origin id, or null. */
    synchronized User user(long originId) {
        for (User u : mUsers) {
            if (u.originId == originId) {
                return u;
            }
        }
        return null;
    }

    /** Push token -> user id it is bound to (0 for a device-only bind). */
    public synchronized Map<String, Long> pushBindings() {
        return new HashMap<>(mPushBindings);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        boolean post = "POST".equals(request.getMethod());
        Map<String, String> params = params(request);
        switch (path) {
            case "/v1/launch":
                if (post) break;
                mLaunches.add(params);
                return ok(new JsonObject());
            case "/v1/launch/stay/tab_v2":
                if (post) break;
                return launchConfig();
            case "/v1/review/mask/info":
                if (post) break;
                return review(params);
            case "/remix.conf":
                if (post) break;
                JsonObject conf = new JsonObject();
                conf.addProperty("key", mSeed.get("online_key").getAsString());
                return ok(conf);
            case "/v1/domain/conf":
                if (post) break;
                return domainConf();
            case "/v1/push/bind":
            case "/v1/push/user/bind":
            case "/v1/push/unbind":
                if (!post) break;
                return push(path, params, request);
            case "/user/report":
                if (!post) break;
                mReports.add(params);
                JsonObject report = new JsonObject();
                report.addProperty("msg", mSeed.get("report_msg").getAsString());
                return ok(report);
            case "/v1/user/login/onekey":
                if (!post) break;
                return loginOneKey(params.get("token"));
            case "/v1/config/info":
                if (post) break;
                return ok(mGifts.config(mSeed.getAsJsonObject("config").deepCopy(), params, request));
            case "/v1/app/upgrade":
                if (post) break;
                return upgrade(params);
            case "/download/Remix.apk":
                if (post) break;
                byte[] apk = new byte[mSeed.getAsJsonObject("upgrade").get("apk_size").getAsInt()];
                for (int i = 0; i < apk.length; i++) {
                    apk[i] = (byte) i;
                }
                return file("application/vnd.android.package-archive", apk, request);
        }
        for (Area area : mAreas) {
            MockResponse response = area.dispatch(path, post, params, request);
            if (response != null) {
                return response;
            }
        }
        return fail(404, -404, "not found");
    }

    private MockResponse launchConfig() {
        JsonObject launch = mSeed.getAsJsonObject("launch");
        JsonObject body = new JsonObject();
        for (String key : launch.keySet()) {
            JsonElement value = launch.get(key);
            // order and index_top travel as JSON text in string fields
            if (value.isJsonArray()) {
                body.addProperty(key, value.toString());
            } else {
                body.add(key, value);
            }
        }
        return ok(body);
    }

    private MockResponse review(Map<String, String> params) {
        // a build newer than the released one is still in store review
        JsonObject body = new JsonObject();
        body.addProperty("review", versionCode(params) > latestVersionCode() ? 1 : 0);
        body.addProperty("show1v1", mSeed.get("show1v1").getAsInt());
        return ok(body);
    }

    private MockResponse domainConf() {
        JsonObject domain = new JsonObject();
        domain.addProperty("api", url());
        domain.addProperty("live", url());
        domain.addProperty("pay", url());
        domain.addProperty("static", url());
        for (JsonElement e : mSeed.getAsJsonArray("extension_domains")) {
            domain.addProperty(e.getAsString(), url());
        }
        JsonObject body = new JsonObject();
        body.add("domain", domain);
        return ok(body);
    }

    private MockResponse push(String path, Map<String, String> params, RecordedRequest request) {
        String pushToken = params.get("push_token");
        if (isEmpty(pushToken)) {
            return fail(200, -1, "push_token missing");
        }
        switch (path) {
            case "/v1/push/bind":
                if (mPushBindings.containsKey(pushToken)) {
                    return fail(200, -804, "push token already bound");
                }
                mPushBindings.put(pushToken, 0L);
                break;
            case "/v1/push/user/bind":
                User user = sessionUser(params, request);
                if (user == null) {
                    return notSignedIn();
                }
                Long bound = mPushBindings.get(pushToken);
                if (bound != null && bound == user.id) {
                    return fail(200, -805, "push token already bound to this user");
                }
                mPushBindings.put(pushToken, user.id);
                break;
            default:
                mPushBindings.remove(pushToken);
                break;
        }
        return ok(new JsonObject());
    }

    private MockResponse loginOneKey(String token) {
        if (isEmpty(token)) {
            return fail(200, -1, "token missing");
        }
        User user = mUsers.get(0);
        for (User u : mUsers) {
            if (token.contains(u.phone)) {
                user = u;
                break;
            }
        }
        String session = newSession(user);
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("platformId", user.platformId);
        json.addProperty("origin", user.origin);
        json.addProperty("originId", user.originId);
        json.addProperty("loginType", "onekey");
        json.addProperty("name", user.name);
        json.addProperty("avatar", user.avatar);
        json.addProperty("followCount", user.followCount);
        json.addProperty("level", user.level);
        JsonObject body = new JsonObject();
        body.addProperty("token", session);
        body.add("user", json);
        return ok(body);
    }

    private MockResponse upgrade(Map<String, String> params) {
        JsonObject body = new JsonObject();
        if (latestVersionCode() > versionCode(params)) {
            JsonObject seed = mSeed.getAsJsonObject("upgrade");
            JsonObject info = new JsonObject();
            for (String key : new String[]{"title", "subTitle", "content", "button", "forceUpgrade"}) {
                info.add(key, seed.get(key));
            }
            info.addProperty("downloadLink", url() + "/download/Remix.apk");
            info.addProperty("jumpUrl", url() + "/download/Remix.apk");
            body.add("upgrade", info);
        }
        return ok(body);
    }

    private String newSession(User user) {
        String session = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(session, user);
        return session;
    }

    private int latestVersionCode() {
        return mSeed.getAsJsonObject("upgrade").get("version_code").getAsInt();
    }

    private static int versionCode(Map<String, String> params) {
        try {
            return Integer.parseInt(params.get("version_code"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // the session token comes as the "token" param or header
    User sessionUser(Map<String, String> params, RecordedRequest request) {
        String token = params.get("token");
        if (isEmpty(token)) {
            token = request.getHeader("token");
        }
        return token == null ? null : mSessions.get(token);
    }

    // query params, then form body params for a POST
    private static Map<String, String> params(RecordedRequest request) {
        Map<String, String> params = new HashMap<>();
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String body = request.getBody().clone().readUtf8();
        // a multipart body (file upload) is read by its area
        if ("POST".equals(request.getMethod()) && !body.isEmpty()
                && !String.valueOf(request.getHeader("Content-Type")).startsWith("multipart/")) {
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** A multipart body's parts, name -> bytes; null when the body is no multipart. */
    static Map<String, byte[]> multipart(RecordedRequest request) throws IOException {
        MediaType type = MediaType.parse(String.valueOf(request.getHeader("Content-Type")));
        String boundary = type != null ? type.parameter("boundary") : null;
        if (boundary == null) {
            return null;
        }
        Map<String, byte[]> parts = new HashMap<>();
        try (MultipartReader reader = new MultipartReader(request.getBody().clone(), boundary)) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = String.valueOf(part.headers().get("Content-Disposition"));
                parts.put(disposition.replaceAll(".*; name=\"([^\"]*)\".*", "$1"), part.body().readByteArray());
            }
        }
        return parts;
    }

    /** A static file: HEAD without body, "Range: bytes=a-b" as 206. */
    static MockResponse file(String contentType, byte[] file, RecordedRequest request) {
        MockResponse response = new MockResponse().setHeader("Content-Type", contentType)
                .setHeader("Accept-Ranges", "bytes");
        int from = 0;
        int to = file.length - 1;
        String range = request.getHeader("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(bounds[1]));
            }
            response.setResponseCode(206).setHeader("Content-Range", "bytes " + from + "-" + to + "/" + file.length);
        }
        if ("HEAD".equals(request.getMethod())) {
            return response.setHeader("Content-Length", to - from + 1);
        }
        return response.setBody(new Buffer().write(file, from, to - from + 1));
    }

    static byte[] zip(String[] names, byte[][] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < names.length; i++) {
                ZipEntry entry = new ZipEntry(names[i]);
                entry.setTime(0);
                zip.putNextEntry(entry);
                zip.write(data[i]);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static int pageNumber(Map<String, String> params) {
        try {
            return Math.max(1, Integer.parseInt(params.get("page")));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /** The page (from 1, the "page" param) of size items under listKey, with has_more. */
    static JsonObject page(List<? extends JsonElement> items, Map<String, String> params, int size, String listKey) {
        int from = (pageNumber(params) - 1) * size;
        JsonArray array = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            array.add(items.get(i));
        }
        JsonObject body = new JsonObject();
        body.add(listKey, array);
        body.addProperty("has_more", from + size < items.size());
        return body;
    }

    static MockResponse notSignedIn() {
        return fail(200, -1, "not signed in");
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static MockResponse ok(JsonObject body) {
        JsonObject json = new JsonObject();
        json.addProperty("err", 0);
        for (String key : body.keySet()) {
            json.add(key, body.get(key));
        }
        return json(200, json);
    }

    static MockResponse fail(int status, int err, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("err", err);
        json.addProperty("err_msg", msg);
        return json(status, json);
    }

    static MockResponse json(int status, JsonObject json) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(json.toString());
    }
}
