/*
 * Opens a SharedPreferences store through the application instance that EffectMyApplication keeps,
 * and wraps it for string and int writes, string reads and clearing. Every write is committed with
 * apply(), so later reads see the value at once, while it reaches disk in the background and no
 * failure is reported to the caller.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrerex.anniversaryvideomaker.ad_manager.EffectMyApplication;

/**
 * Small wrapper over SharedPreferences of the application: the default store
 * ("<package>_preferences", as PreferenceManager names it) or a named store.
 */
public class PrefsHelper {
    private final SharedPreferences preferences;

    private PrefsHelper(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The default store.
     */
    public static PrefsHelper getInstance() {
        Context context = EffectMyApplication.getInstance();
        return get(context.getPackageName() + "_preferences");
    }

    /**
     * The store kept in the preferences file fileName.
     */
    public static PrefsHelper get(String fileName) {
        Context context = EffectMyApplication.getInstance();
        // MODE_PRIVATE limits the file to this app, and each call wraps the store for that name in
        // a new helper.
        return new PrefsHelper(context.getSharedPreferences(fileName, Context.MODE_PRIVATE));
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * null when the key is absent.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void clear() {
        // Like the writes, clearing is applied asynchronously and removes every key in this store
        // only.
        preferences.edit().clear().apply();
    }
}
