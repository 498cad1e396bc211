/*
 * Spot-checks the shared helpers: number and expiry formatting, the BitFlags bit set, the list and
 * map helpers, AesCipher round trips, cache and storage paths, toasts, typeface spans, the
 * progress HUD and the popup window manager. Each test calls the helpers directly and compares
 * their output with fixed expected values, so a change to any format pattern, rounding rule or
 * path layout shows up here.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;
import android.util.Base64;
import android.view.KeyEvent;

import com.kaopiz.kprogresshud.KProgressHUD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import app.remix.BloggerSansFonts;
import app.remix.StoragePaths;
import app.remix.VideoFiles;
import text.CustomTypefaceSpan;

/** F2: the utility calls give the right results. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * An empty subclass gives an instance of BitFlags to work on.
     */
    private static class Flags extends BitFlags {
    }

    @Test
    public void formatsNumbersAndTexts() {
        // The ten-thousand unit is read from resources, so the expected value uses the same text
        // the formatter does.
        String wan = AppRuntime.getString(qsbk.app.core.R.string.ten_thousand);
        // Trace: 1,239,999 becomes 123 units, so the balance is cut to whole ten-thousands rather
        // than rounded, while 999,999 is printed in full.
        assertEquals("123" + wan, NumberFormatUtils.formatBalance(1_239_999));
        assertEquals("999999", NumberFormatUtils.formatBalance(999_999));
        // Both values are cut, not rounded: 15,678 keeps one decimal as 1.5W, and 129,999 keeps
        // none as 12W.
        assertEquals("1.5W", NumberFormatUtils.formatNum(15_678));
        assertEquals("12W", NumberFormatUtils.formatNum(129_999));
        // 1,234,567 is 123.4567 ten-thousands, cut to one decimal as 123.4W.
        assertEquals("123.4W", NumberFormatUtils.formatGuardNum(1_234_567));
        // 100 is printed as 1.00, and formatDecimal with RoundingMode.DOWN turns 2.345 into 2.34.
        assertEquals("1.00", NumberFormatUtils.formatResultMoney(100));
        assertEquals(2.34, NumberUtils.formatDecimal(2.345, 2, java.math.RoundingMode.DOWN), 0);
        assertEquals("bad", StringFormatUtils.format("bad"));
        // A format string without arguments is returned as it is, and a mismatched argument does
        // not throw: the result starts with a message naming the pattern.
        assertTrue(StringFormatUtils.format("%d", "x").startsWith("format「%d」"));
        assertEquals("", StringFormatUtils.formatNotNull(null, 1));
        // extFormatExpireDay maps 0 to expiring today, and extFormatValidDay maps 90,000 to 2 days
        // and 0 to permanent.
        assertEquals("今天过期", app.remix.ExpireTextFormat.extFormatExpireDay(0));
        assertEquals("2天", app.remix.ExpireTextFormat.extFormatValidDay(90_000));
        assertEquals("永久", app.remix.ExpireTextFormat.extFormatValidDay(0));
    }

    @Test
    public void bitFlagsKeepIndexesInRange() {
        Flags flags = new Flags();
        flags.addBitIndexFlag(0);
        flags.addBitIndexFlag(2);
        // Setting bits 0 and 2 gives 1 + 4 = 5, and hasFlag(0b110) is true even though bit 1 is
        // clear, because 5 and 6 share bit 2.
        assertEquals(5, flags.getFlags());
        assertTrue(flags.hasFlag(0b110));
        assertFalse(flags.hasBitIndexFlag(1));
        flags.clearBitIndexFlag(0);
        // After bit 0 is cleared only bit 2 remains, and toBinaryString pads the result to 32
        // digits.
        assertEquals(32, flags.toBinaryString().length());
        assertTrue(flags.toBinaryString().endsWith("00100"));
        try {
            // Index 32 lies past an int's 32 bits, so it must throw.
            flags.addBitIndexFlag(32);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // addAllFlags sets every bit, which as an int reads -1.
        assertEquals(-1, flags.addAllFlags().getFlags());
    }

    @Test
    public void collectionsAndMaps() {
        // castArrayList keeps only the elements of the given class, dropping the 1 and the null.
        assertEquals(Arrays.asList("a", "b"), CollectionUtils.castArrayList(Arrays.asList("a", 1, null, "b"), String.class));
        // castList on a non-list returns null, get with an index past the end returns null, and
        // indexOf of null gives -1.
        assertNull(CollectionUtils.castList("a", String.class));
        assertNull(CollectionUtils.get(Arrays.asList("a"), 1));
        assertEquals(-1, CollectionUtils.indexOf(Arrays.asList("a"), null));
        // buildMap reads alternating keys and values: the empty key, the null value and the
        // unpaired "c" are all skipped, leaving only a=1.
        Map<String, String> map = MapBuilder.buildMap("a", "1", "", "2", "b", null, "c");
        assertEquals(1, map.size());
        assertEquals("1", map.get("a"));
        // MapUtils.get returns the given default for a key the map lacks.
        assertEquals("d", MapUtils.get(map, "b", "d"));
    }

    @Test
    public void aesEncryptThenDecrypt() throws Exception {
        String key = "0123456789abcdef";
        // The 11 bytes of the text fill a single 16-byte AES block, whose Base64 form is the 24
        // characters checked below.
        String encrypted = AesCipher.encrypt("hello remix", key);
        // The byte-array decrypt takes the raw key bytes and an IV string, so the round trip works
        // only if encrypt used that same IV.
        byte[] plain = AesCipher.decrypt(key.getBytes(), Base64.decode(encrypted, Base64.DEFAULT), "0102030405060708");
        assertEquals("hello remix", new String(plain));
        assertEquals(24, encrypted.length());
        // The string decrypt takes the key as hex.
        assertEquals("hello remix", AesCipher.decrypt(encrypted, "30313233343536373839616263646566", "0102030405060708"));
    }

    @Test
    public void pathsAndFileNames() {
        android.content.Context context = AppRuntime.getInstance().getAppContext();
        assertTrue(CachePaths.getRootFile().isDirectory());
        // The download temp path is the root path with /.Temp/ appended.
        assertEquals(CachePaths.getRootPath() + "/.Temp/", CachePaths.getDownloadTempPath());
        // WRITE_EXTERNAL_STORAGE is not granted, so the internal cache dir holds the root.
        assertEquals(context.getCacheDir() + "/Remix", StoragePaths.getRoot());
        assertTrue(new File(StoragePaths.getSaveRoot()).isDirectory());
        String url = "https://static.example/v.mp4";
        String name = app.remix.CacheFileUtils.getFileName(url);
        // A local video path is the video root plus the file name derived from the URL, and an
        // empty URL gives an empty path.
        assertEquals(StoragePaths.getVideoRoot() + "/" + name, VideoFiles.getLocalVideoFilePath(url));
        assertFalse(VideoFiles.isLocalVideoExist(url));
        assertEquals("", VideoFiles.getLocalVideoFilePath(""));
        // Generated save names are 17 characters long.
        assertEquals(17, app.remix.CacheFileUtils.getSaveFileName().length());
    }

    @Test
    public void toastsFontsAndHud() {
        ToastUtils.Short("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertNotNull(BloggerSansFonts.getBloggerSansFontBold());
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD_ITALIC));
        Typeface regular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        new CustomTypefaceSpan(regular).updateDrawState(paint);
        // The span swaps in the regular face, and because the paint had asked for italic, it adds
        // a -0.25 skew to imitate it.
        assertEquals(-0.25f, paint.getTextSkewX(), 0);
        assertEquals(regular, paint.getTypeface());

        Activity activity = Robolectric.setupActivity(Activity.class);
        int[] backs = new int[1];
        // The back callback counts its calls; one key-down and key-up pair of BACK must reach it
        // exactly once.
        KProgressHUD hud = ProgressHudHelper.show(activity, "wait", false, 0.5f, () -> ++backs[0] > 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, backs[0]);
        ProgressHudHelper.hide(hud);
        // hide accepts null without throwing.
        ProgressHudHelper.hide(null);
        assertFalse(dialog.isShowing());

        View anchor = new View(activity);
        activity.setContentView(anchor);
        int[] dismissed = new int[1];
        PopupWindowManager popups = PopupWindowManager.getInstance();
        popups.setOnDismissListener(() -> dismissed[0]++);
        // Showing with the final true dims the activity window to 0.8 alpha; dismiss restores 1
        // and calls the dismiss listener once.
        popups.makePopupWindow(activity, 100, 100, new View(activity), 0).showLocationWithAnimation(activity, anchor, 0, 0, 0, true);
        assertTrue(popups.isShowing());
        assertEquals(0.8f, activity.getWindow().getAttributes().alpha, 0);
        popups.dismiss();
        assertFalse(popups.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0);
        assertEquals(1, dismissed[0]);
    }
}
