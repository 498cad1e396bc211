/*
 * Not a check but a runner: it starts the app from the launcher intent and walks up to five
 * screens, printing each activity's class and visible texts and saving a 480 by 800 PNG for each.
 * Every screen gets 500 ms of clock to settle, then up to 8 s to start the next activity, and the
 * walk ends early when none is started. Native graphics mode is used so drawing into a Bitmap
 * yields real pixels.
 */
package qsbk.app.remix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.common.AppPrefs;
import qsbk.app.remix.ui.SplashActivity;

/**
 * The README's start command: starts the app in its host from the launcher intent, follows each screen
 * it reaches, prints the activity and its visible texts and writes a screenshot to target/screens/.
 * With -Dstart.signedIn=true the privacy policy is taken as accepted and a user as signed in before the
 * start, as on a second run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final AppHost.Server mServer = new AppHost.Server();

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property; any value other than "true" counts as
        // false.
        if (Boolean.getBoolean("start.signedIn")) {
            // what a second run finds: the policy accepted and a session stored by an earlier sign-in
            AppPrefs.INSTANCE.setUserPrivacyPolicy(true);
            mServer.signInOneKey("13800000001");
        }
        Activity activity = AppHost.start(AppHost.launcherIntent(SplashActivity.class));
        // Example: screen 1 is the splash; if it starts another activity within 8 s, that one
        // becomes screen 2, and so on up to screen 5 or until nothing more is started.
        for (int screen = 1; activity != null && screen <= 5; screen++) {
            AppHost.run(500);
            print(screen, activity);
            Intent next = AppHost.runUntilNextActivity(8000);
            activity = next != null ? AppHost.start(next) : null;
        }
    }

    private static void print(int screen, Activity activity) throws IOException {
        System.out.println("screen " + screen + ": " + activity.getClass().getName());
        for (String text : AppHost.visibleTexts(activity)) {
            System.out.println("  " + text);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
        // Only the latest dialog is drawn, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, 480, View.MeasureSpec.EXACTLY);
        if (dialog != null && dialog.isShowing()) {
            // A half-transparent black layer dims the screen under the dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            View dialogView = dialog.getWindow().getDecorView();
            // 24 px on each side plus the 432 px dialog width fills the 480 px bitmap; the dialog
            // is drawn 200 px down.
            canvas.translate(24, 200);
            draw(dialogView, canvas, 432, View.MeasureSpec.AT_MOST);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }

    /**
     * Width is fixed at the given value, and height is exactly 800 or at most 800 depending on
     * heightMode; the view is then laid out at its measured size and drawn from the canvas origin.
     */
    private static void draw(View root, Canvas canvas, int width, int heightMode) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, heightMode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        root.draw(canvas);
    }
}
