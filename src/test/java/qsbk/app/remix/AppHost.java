/*
 * Gives tests one way to run the app against the stub server and to move time forward. startServer
 * and the Server rule point every domain at the server and manage sign-in through the process-wide
 * AccountManager. run and runUntil sleep in real time so OkHttp calls on background threads can
 * answer, then step the main looper's paused clock so posted tasks and timers fire. Robolectric
 * only records started activities, so callers read the next intent with runUntilNextActivity and
 * build it with start; visibleTexts and find walk view trees for checks and printing.
 */
package qsbk.app.remix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.AccountManager;
import app.common.AppRuntime;
import http.HttpRequest;
import net.UrlUtils;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import qsbk.app.core.model.User;
import stubserver.RemixServer;

/**
 * Runs the app in its host: the server stand-in with the domain setting pointed at it, the launcher
 * intent, the main looper's clock, and each activity the app starts next.
 */
public final class AppHost {

    /**
     * Not meant to be instantiated: every member is static.
     */
    private AppHost() {
    }

    /** Starts the server stand-in and sends every placeholder host to it. */
    public static RemixServer startServer() {
        // The server must be running before any domain is set, since its url is what every domain
        // receives.
        RemixServer server = RemixServer.start();
        String url = server.url();
        UrlUtils.setApiDomain(url);
        UrlUtils.setLiveDomain(url);
        UrlUtils.setPayDomain(url);
        UrlUtils.setStaticDomain(url);
        // The config extension domain is set as well, so config requests reach the server too.
        UrlUtils.setExtensionDomainCache("config", url);
        return server;
    }

    /** A test's server stand-in (as startServer), with no one signed in; signed out and stopped after the test. */
    public static class Server extends ExternalResource {

        /**
         * Null until before() runs; set once per test.
         */
        private RemixServer mServer;

        /**
         * Signs out right after starting, so a test never inherits a session from AccountManager,
         * which outlives each test.
         */
        @Override
        protected void before() {
            mServer = startServer();
            signOut();
        }

        @Override
        protected void after() {
            try {
                // the account is process-wide: the next test starts signed out
                signOut();
            } finally {
                // The server is stopped even if signing out throws.
                mServer.stop();
            }
        }

        private static void signOut() {
            // Token and user are cleared together.
            AccountManager.getInstance().setToken("");
            AccountManager.getInstance().setUser(null);
        }

        public RemixServer get() {
            return mServer;
        }

        /** Signs the app in as the seeded user with this origin id, held as a user with just that id. */
        public void signInAs(long originId) {
            User user = new User();
            user.originId = originId;
            signInAs(user);
        }

        /** Signs the app in as this user, with a session the stand-in gives the seeded user of the user's origin id. */
        public void signInAs(User user) {
            // The token comes from the server for that origin id, so requests count as the seeded
            // user while the stored user may carry nothing but the id.
            AccountManager.getInstance().setToken(mServer.signIn(user.originId));
            AccountManager.getInstance().setUser(user);
        }

        /** Signs in on the stand-in as the login screen does: one-key over HTTP; the answer's token and user are stored. */
        public void signInOneKey(String phone) throws Exception {
            // Posts the one-key form built from the phone through a fresh client, outside the
            // app's dispatcher.
            Request request = new Request.Builder().url(mServer.url() + "/v1/user/login/onekey")
                    .post(new FormBody.Builder().add("token", "onekey:" + phone).build()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                // A missing token or user field makes getString or getJSONObject throw, which
                // fails the calling test.
                JSONObject body = new JSONObject(response.body().string());
                AccountManager.getInstance().setToken(body.getString("token"));
                AccountManager.getInstance().setUser(AppRuntime.fromJson(body.getJSONObject("user").toString(), User.class));
            }
        }
    }

    /**
     * Builds the MAIN/LAUNCHER intent a home screen would send, aimed at the given activity.
     */
    public static Intent launcherIntent(Class<? extends Activity> launcher) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
    }

    /**
     * Lets the main looper's clock run (and real time, for network answers) until the app starts
     * another activity or the time is up; returns that intent or null.
     */
    public static Intent runUntilNextActivity(long maxMillis) {
        // A one-element array lets the lambda keep the intent it read; getNextStartedActivity
        // removes it from the queue, so it cannot be read a second time.
        Intent[] next = {null};
        // The assignment inside the condition stores and tests the intent in one read; with
        // maxMillis 0 the condition runs once with no waiting.
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, maxMillis);
        return next[0];
    }

    /**
     * Lets the main looper's clock run (and real time, for network answers) 100 ms at a time until the
     * condition holds or the time is up; returns the condition's last answer.
     */
    public static boolean runUntil(BooleanSupplier condition, long maxMillis) {
        return runUntil(condition, maxMillis, 100);
    }

    /** As runUntil(condition, maxMillis), letting the clock run stepMillis at a time. */
    public static boolean runUntil(BooleanSupplier condition, long maxMillis, long stepMillis) {
        // Example: maxMillis 5000 and step 50 give 100 checks with 50 ms of clock after each, then
        // one last check; each run also sleeps at least 100 ms of real time.
        for (long waited = 0; waited < maxMillis; waited += stepMillis) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run(stepMillis);
        }
        // The final check catches a condition that became true during the last step; with
        // maxMillis 0 it is the only check.
        return condition.getAsBoolean();
    }

    /**
     * Lets at least 100 ms of real time pass, and up to 5 s more while HTTP calls (not open websockets)
     * are under way, then the given time of the main looper's clock.
     */
    public static void run(long millis) {
        try {
            // The real sleep lets OkHttp threads deliver answers that post to the main looper;
            // stepping the looper below then runs them.
            Thread.sleep(100);
            // At most 100 waits of 50 ms, so about 5 s beyond the first 100 ms.
            for (int i = 0; i < 100 && httpCallsUnderWay(); i++) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // idleFor moves the paused looper's clock forward and runs every task that falls due
        // within that span; with 0 it runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static boolean httpCallsUnderWay() {
        Dispatcher dispatcher = HttpRequest.getClient().dispatcher();
        for (Call call : dispatcher.runningCalls()) {
            // An open websocket stays among the running calls, so it is skipped; counting it would
            // make every run wait the full 5 s.
            if (!"websocket".equals(call.request().header("Upgrade"))) {
                return true;
            }
        }
        // Queued calls count as well, since they have yet to start.
        return dispatcher.queuedCallsCount() > 0;
    }

    /**
     * Builds the activity named by the intent's component and passes it the intent so its extras
     * can be read; the component must be set, since getComponent is called on it directly.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clazz = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /** The texts a person sees on the activity and on its showing dialogs. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        // Dialogs shown during the test are searched too, but only those still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                collect(dialog.getWindow().getDecorView(), texts);
            }
        }
        return texts;
    }

    /** The first view of the type (a TextView type showing the text, unless text is null) in the tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // text must be null unless type is a TextView type, because the TextView cast runs only
        // when text is given.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order and the first match wins, so an earlier sibling's
                // subtree takes priority over a later one.
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens a websocket to the url on a client of its own; each text message it gets is added to the list. */
    public static WebSocket listen(String url, List<String> messages) {
        // A client of its own keeps this socket out of the app's dispatcher, so httpCallsUnderWay
        // never sees it; messages arrive on an OkHttp thread, not the main one.
        return new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                messages.add(text);
            }
        });
    }

    private static void collect(View view, List<String> texts) {
        // A view that is invisible or gone hides its whole subtree, so nothing beneath it is
        // collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; a view that is both TextView and ViewGroup still has its
        // children walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
