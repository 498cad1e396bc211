// Stand-in endpoints for real-name verification (ID card, phone with SMS code, manual review) and for
// file uploads (upload credentials, the multipart upload itself, stored and served back).
// Seed: stubserver/auth.json. Names and numbers arrive AES-encrypted as the app sends them; the stand-in
// encrypts its seeded values the same way and compares.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

class AuthArea implements RemixServer.Area {

    private final RemixServer mServer;
    private final JsonObject mSeed = RemixServer.seed("auth");
    private final Random mRandom = new Random();
    // encrypted mobile -> last code sent
    private final Map<String, Sms> mSmsCodes = new HashMap<>();
    // upload key -> upload token issued for it
    private final Map<String, String> mUploadTokens = new HashMap<>();
    // upload key -> stored file bytes
    private final Map<String, byte[]> mUploads = new LinkedHashMap<>();

    private static class Sms {
        String code;
        long sentAt;
    }

    AuthArea(RemixServer server) {
        mServer = server;
    }

    @Override
    public MockResponse dispatch(String path, boolean post, Map<String, String> params, RecordedRequest request) {
        if (path.startsWith("/upload/") && !post) {
            byte[] file = mUploads.get(path.substring("/upload/".length()));
            return file == null ? RemixServer.fail(404, -404, "not found") : RemixServer.file("image/jpeg", file, request);
        }
        if ("/sms/inbox".equals(path) && !post) {
            // the phone's inbox: the last code sent to "phone"
            Sms sms = mSmsCodes.get(encrypt(String.valueOf(params.get("phone"))));
            JsonObject body = new JsonObject();
            body.addProperty("code", sms == null ? "" : sms.code);
            return RemixServer.ok(body);
        }
        if (!post) {
            return "/v1/upload/token".equals(path) ? uploadToken() : null;
        }
        switch (path) {
            case "/v1/realnameverify/idcard":
                return idcard(params);
            case "/v1/thirdparty/smscode":
                return smsCode(params);
            case "/v1/realnameverify/phone":
                return phone(params);
            case "/v1/realnameverify/manual":
                if (RemixServer.isEmpty(params.get("name")) || RemixServer.isEmpty(params.get("certificate"))) {
                    return RemixServer.fail(200, -1, "missing name or certificate");
                }
                return verified(1);
            case "/v1/upload":
                return upload(request);
            default:
                return null;
        }
    }

    private MockResponse idcard(Map<String, String> params) {
        String name = params.get("name");
        String card = params.get("idcard");
        for (JsonElement e : mSeed.getAsJsonArray("identities")) {
            JsonObject id = e.getAsJsonObject();
            String idcard = id.get("idcard").getAsString();
            // the check letter may come in either case
            boolean cardMatches = encrypt(idcard).equals(card) || encrypt(idcard.toLowerCase()).equals(card);
            if (encrypt(id.get("name").getAsString()).equals(name) && cardMatches) {
                if (id.has("minor") && id.get("minor").getAsBoolean()) {
                    return RemixServer.fail(200, -1732, mSeed.get("minor_msg").getAsString());
                }
                return verified(id.get("isopen_rengong").getAsInt());
            }
        }
        return RemixServer.fail(200, -1, mSeed.get("idcard_mismatch_msg").getAsString());
    }

    private MockResponse smsCode(Map<String, String> params) {
        String mobile = params.get("mobile");
        if (RemixServer.isEmpty(mobile) || !"phone_verify".equals(params.get("from_ori"))) {
            return RemixServer.fail(200, -1, "missing mobile");
        }
        long now = System.currentTimeMillis();
        Sms last = mSmsCodes.get(mobile);
        if (last != null && now - last.sentAt < mSeed.get("sms_interval_seconds").getAsLong() * 1000) {
            return RemixServer.fail(200, -1, mSeed.get("sms_too_often_msg").getAsString());
        }
        Sms sms = new Sms();
        // Nothing is texted here, unlike with a real SMS service; tests read the code back through
        // /sms/inbox.
        sms.code = String.format("%06d", mRandom.nextInt(1000000));
        sms.sentAt = now;
        mSmsCodes.put(mobile, sms);
        return RemixServer.ok(new JsonObject());
    }

    private MockResponse phone(Map<String, String> params) {
        String mobile = params.get("mobile");
        Sms sms = mobile == null ? null : mSmsCodes.get(mobile);
        boolean valid = sms != null && System.currentTimeMillis() - sms.sentAt < mSeed.get("sms_valid_seconds").getAsLong() * 1000;
        if (!valid || !encrypt(sms.code).equals(params.get("smscode"))) {
            return RemixServer.fail(200, -1, mSeed.get("sms_wrong_msg").getAsString());
        }
        mSmsCodes.remove(mobile);
        return verified(0);
    }

    private static MockResponse verified(int manual) {
        JsonObject body = new JsonObject();
        body.addProperty("isopen_rengong", manual);
        return RemixServer.ok(body);
    }

    private MockResponse uploadToken() {
        String key = UUID.randomUUID().toString().replace("-", "");
        String token = UUID.randomUUID().toString();
        mUploadTokens.put(key, token);
        JsonObject body = new JsonObject();
        body.addProperty("key", key);
        body.addProperty("token", token);
        return RemixServer.ok(body);
    }

    private MockResponse upload(RecordedRequest request) {
        Map<String, byte[]> parts;
        try {
            parts = RemixServer.multipart(request);
        } catch (IOException e) {
            return RemixServer.fail(400, -1, "bad multipart");
        }
        if (parts == null) {
            return RemixServer.fail(200, -1, "multipart expected");
        }
        String key = field(parts, "key");
        String token = key == null ? null : mUploadTokens.get(key);
        byte[] file = parts.get("file");
        if (token == null || !token.equals(field(parts, "upload_token"))) {
            return RemixServer.fail(200, -1, mSeed.get("upload_token_wrong_msg").getAsString());
        }
        if (file == null || file.length == 0) {
            return RemixServer.fail(200, -1, "empty file");
        }
        mUploadTokens.remove(key);
        mUploads.put(key, file);
        JsonObject body = new JsonObject();
        body.addProperty("key", key);
        body.addProperty("size", file.length);
        body.addProperty("url", mServer.url() + "/upload/" + key);
        body.addProperty("user_id", field(parts, "user_id"));
        return RemixServer.ok(body);
    }

    private static String field(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,
                    new SecretKeySpec(mSeed.get("auth_key").getAsString().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(mSeed.get("auth_iv").getAsString().getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
