/*
 * Exercises AppPrefs, a singleton whose values live in named stores. It covers the typed getters
 * and setters, the helpers built on raw keys, and initialize's one-time copy of the old
 * SharedPreferences file "ye" into its own store, guarded by a "migrated" marker.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S6: typed stores on the MMKV stand-in and the one-time import of the old SharedPreferences. */
@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    /**
     * This is the store the imported values land in; its "migrated" key records that the import
     * has already run.
     */
    private static final String MIGRATED_STORE = "mmkv.ye.temp";

    @Test
    public void typedPropertiesAndHelpersKeepTheirStores() {
        AppPrefs prefs = AppPrefs.INSTANCE;
        prefs.setDid("did-1");
        assertEquals("did-1", prefs.getDid());
        // setDid writes key _did_ into PREF_2_FILE_NAME, while containsKey without a store name
        // looks in another store and so finds nothing.
        assertEquals("did-1", prefs.getValue("_did_", "", AppPrefs.PREF_2_FILE_NAME));
        assertFalse(prefs.containsKey("_did_"));

        prefs.setValue("n", 2, AppPrefs.LIVE_FILE_NAME);
        // getBooleanOfInt reads a stored 2 as false and a stored 1 as true.
        assertFalse(prefs.getBooleanOfInt("n", 0, AppPrefs.LIVE_FILE_NAME));
        prefs.setValue("n", 1, AppPrefs.LIVE_FILE_NAME);
        assertTrue(prefs.getBooleanOfInt("n", 0, AppPrefs.LIVE_FILE_NAME));
        prefs.removeValue("n", AppPrefs.LIVE_FILE_NAME);
        assertFalse(prefs.containsKey("n", AppPrefs.LIVE_FILE_NAME));

        // With nothing stored for 120, the review flag reads true by default.
        assertTrue(prefs.getInReview(120));
        prefs.setInReview(120, false);
        assertFalse(prefs.getInReview(120));

        assertFalse(prefs.toDayShow(7L));
        prefs.markShowToday(7L);
        assertTrue(prefs.toDayShow(7L));
        // A null id reads as not shown today.
        assertFalse(prefs.toDayShow(null));

        // The pop count starts at 0, and each update call adds 1.
        assertEquals(0, prefs.liveFirstRechargePopCount());
        prefs.updateFirstRechargePopCount();
        prefs.updateFirstRechargePopCount();
        assertEquals(2, prefs.liveFirstRechargePopCount());
    }

    @Test
    public void oldPreferencesAreImportedOnce() {
        Context context = AppRuntime.getInstance().getAppContext();
        AppPrefs prefs = AppPrefs.INSTANCE;
        // Removing the marker makes the next initialize run the import again, whatever earlier
        // tests stored.
        prefs.removeValue("migrated", MIGRATED_STORE);
        context.getSharedPreferences("ye", Context.MODE_PRIVATE).edit()
                .putString("token", "t1").putInt("openTimes", 3).putBoolean("flag", true).commit();

        AppPrefs.initialize(context);
        assertEquals("t1", prefs.getValue("token", "", MIGRATED_STORE));
        assertEquals(3, (int) prefs.getValue("openTimes", 0, MIGRATED_STORE));
        assertTrue(prefs.getValue("flag", false, MIGRATED_STORE));

        // The second initialize finds the marker and skips the import, so the changed token t2 is
        // not copied and t1 stays.
        context.getSharedPreferences("ye", Context.MODE_PRIVATE).edit().putString("token", "t2").commit();
        AppPrefs.initialize(context);
        assertEquals("t1", prefs.getValue("token", "", MIGRATED_STORE));
    }
}
