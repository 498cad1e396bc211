/*
 * Runs real uploads through the UploadManager singleton against the local server of the
 * AppHost.Server rule. Each UploadTask carries a file path, a request builder for its upload token
 * and an UploadListener. The Result listener records which callback fired and how often. Uploads
 * finish asynchronously, so tests wait on their listeners with AppHost.runUntil. A plain
 * ServerSocket that accepts connections but never replies makes token requests hang, which the
 * timeout and cancel cases rely on. tearDown cancels every task, so one that is still hanging does
 * not spill into the next test.
 */
package qsbk.app.core.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import app.AccountManager;
import http.HttpRequest;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import qsbk.app.core.model.User;
import qsbk.app.remix.AppHost;

/** U1: uploads through UploadManager: token from the stand-in, compression, the stored file, failures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {
    /**
     * The token endpoint served by the server rule; a token URL that resolves nowhere makes the
     * task fail.
     */
    private static final String TOKEN_URL = "https://api.service.example/v1/upload/token";

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();
    // accepts connections and never answers
    private ServerSocket mSilent;

    /** What a listener heard. */
    private static class Result implements UploadListener {
        JSONObject json;
        Integer code;
        String msg;
        /**
         * Counts both callbacks together; asserting exactly 1 shows a listener is told only once.
         */
        int calls;

        @Override
        public void onSuccess(JSONObject result) {
            json = result;
            calls++;
        }

        @Override
        public void onFailed(int code, String msg) {
            this.code = code;
            this.msg = msg;
            calls++;
        }
    }

    @Before
    public void setUp() throws Exception {
        User user = new User();
        user.originId = 10001;
        // The success JSON echoes platformId, not originId, as user_id ("20001").
        user.platformId = 20001;
        AccountManager.getInstance().setToken("session");
        AccountManager.getInstance().setUser(user);
        // Port 0 takes any free port; connections to it are accepted, but nothing reads them or
        // replies.
        mSilent = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void tearDown() throws Exception {
        // The manager is a singleton, so tasks left pending would otherwise carry over into the
        // next test.
        UploadManager.getInstance().cancelAll();
        mSilent.close();
    }

    private static File jpeg(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Saved at quality 100 and full size, so any shrinking is the upload path's own work.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    private static UploadTask task(String path, Result result) {
        return new UploadTask().setPath(path).setType(UploadTask.UploadType.IMAGE)
                .setUploadTokenGetBuilder(HttpRequest.get(TOKEN_URL)).setUploadListener(result);
    }

    /** Waits up to 10 s until each listener has heard. */
    private static void waitFor(Result... results) {
        // Polls until every listener has at least one call. runUntil's result is not checked, so a
        // timeout surfaces as a failed assertion afterwards.
        AppHost.runUntil(() -> Arrays.stream(results).allMatch(r -> r.calls > 0), 10_000);
    }

    @Test
    public void imageIsCompressedAndStoredByTheStandIn() throws Exception {
        // 3000 x 2000 is scaled to 1280 wide, keeping the ratio: 2000 * 1280 / 3000 = 853.3,
        // stored as 853 high.
        File photo = jpeg(3000, 2000);
        Result result = new Result();
        UploadTask task = task(photo.getPath(), result).params("scene", "cover");
        UploadManager.getInstance().newCall(task);
        waitFor(result);

        // msg is the assertion message, so a failure shows its reason when code is set.
        assertNull(result.msg, result.code);
        assertEquals("20001", result.json.getString("user_id"));
        Request request = new Request.Builder().url(result.json.getString("url")).build();
        byte[] stored;
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            stored = response.body().bytes();
        }
        // The size reported in the result matches the bytes fetched from its url, so the stored
        // file is the compressed copy itself.
        assertEquals(result.json.getInt("size"), stored.length);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(stored, 0, stored.length, options);
        assertEquals(1280, options.outWidth);
        assertEquals(853, options.outHeight);
        // the compressed copy is removed after the upload, the original stays
        assertFalse(new File(task.compressPath).exists());
        assertTrue(photo.exists());
        assertEquals(1, result.calls);
    }

    @Test
    public void failuresReachTheListenerWithTheirCodes() throws Exception {
        String photo = jpeg(200, 100).getPath();
        Result noToken = new Result();
        // Neither a token builder nor a preset key and token: the task fails before any network
        // call, with -1.
        UploadManager.getInstance().newCall(new UploadTask().setPath(photo).setUploadListener(noToken));
        Result staleToken = new Result();
        UploadTask stale = task(photo, staleToken);
        // A preset key and token skip the token request; the upload is refused and reported as -1
        // with the message asserted below.
        stale.setUploadKeyToken("k1", "t1");
        UploadManager.getInstance().newCall(stale);
        Result noFile = new Result();
        // Inserting a directory that does not exist points the path at no file.
        UploadManager.getInstance().newCall(task(photo.replace("photo", "gone/photo"), noFile));
        Result tokenRefused = new Result();
        UploadManager.getInstance().newCall(task(photo, tokenRefused)
                .setUploadTokenGetBuilder(HttpRequest.get("https://api.service.example/v1/upload/none")));
        // All four tasks are queued at once; waitFor returns only after each listener has heard.
        waitFor(noToken, staleToken, noFile, tokenRefused);

        assertEquals(Integer.valueOf(-1), noToken.code);
        assertEquals("No upload token.", noToken.msg);
        assertEquals(Integer.valueOf(-1), staleToken.code);
        assertEquals("上传凭证无效", staleToken.msg);
        assertEquals(Integer.valueOf(-1), noFile.code);
        assertTrue(noFile.msg, noFile.msg.startsWith("File not found"));
        assertEquals(Integer.valueOf(-404), tokenRefused.code);
    }

    @Test
    public void aTaskThatOutlivesItsTimeoutFails() throws Exception {
        Result result = new Result();
        // timeout(1) allows one second, while the token request to the silent socket never
        // completes, so the task's own timeout ends it.
        UploadManager.getInstance().newCall(task(jpeg(200, 100).getPath(), result).timeout(1)
                .setUploadTokenGetBuilder(HttpRequest.get("http://127.0.0.1:" + mSilent.getLocalPort() + "/token")));
        waitFor(result);
        assertEquals(Integer.valueOf(-1), result.code);
        assertEquals("The interceptor processing timed out.", result.msg);
        // the default wait is in seconds: a minute for an image
        assertEquals(60, new UploadTask().getTimeout());
    }

    @Test
    public void cancelAllDropsQueuedTasksAndLaterUploadsStillRun() throws Exception {
        String photo = jpeg(200, 100).getPath();
        Result running = new Result();
        // A 30 s timeout against the silent socket keeps this task busy, so the next task has to
        // wait in the queue.
        UploadManager.getInstance().newCall(task(photo, running).timeout(30)
                .setUploadTokenGetBuilder(HttpRequest.get("http://127.0.0.1:" + mSilent.getLocalPort() + "/token")));
        Result queued = new Result();
        UploadManager.getInstance().newCall(task(photo, queued));
        // Gives the first task 100 ms to start, so isUploading is true.
        AppHost.run(100);
        assertTrue(UploadManager.getInstance().isUploading());

        UploadManager.getInstance().cancelAll();
        assertFalse(UploadManager.getInstance().isUploading());
        // Cancelling still reports to the running task's listener, with -1.
        waitFor(running);
        assertEquals(Integer.valueOf(-1), running.code);

        Result first = new Result();
        Result second = new Result();
        UploadManager.getInstance().newCall(task(photo, first));
        UploadManager.getInstance().newCall(task(photo, second));
        waitFor(first, second);
        assertNotNull(first.json);
        assertNotNull(second.json);
        // The queued task was dropped without any callback, and tasks added after cancelAll still
        // complete.
        assertEquals(0, queued.calls);
    }
}
