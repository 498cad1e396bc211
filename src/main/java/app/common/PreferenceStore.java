/*
 * Lazily created singleton over one private SharedPreferences file. The first getInstance needs
 * AppRuntime's app context to be ready.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的普通键值存储（SharedPreferences "remix_store"）。
 */
public class PreferenceStore {

    private static PreferenceStore sInstance;

    private final SharedPreferences mPrefs;

    private PreferenceStore(Context context) {
        mPrefs = context.getSharedPreferences("remix_store", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceStore getInstance() {
        if (sInstance == null) {
            sInstance = new PreferenceStore(AppRuntime.getInstance().getAppContext());
        }
        return sInstance;
    }

    public boolean isEmpty() {
        return mPrefs.getAll().isEmpty();
    }

    public void putLong(String key, long value) {
        // apply writes to disk in the background and reports no failure.
        mPrefs.edit().putLong(key, value).apply();
    }
}
