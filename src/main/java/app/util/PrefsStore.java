package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Contains methods for user-temporarily-persisting.
 */
public class PrefsStore {

    /**
     * Singleton instance.
     */
    public static PrefsStore instance;
    /**
     * Preference manager reference.
     */
    public SharedPreferences prefs;
    /**
     * Preferences editor reference.
     */
    public SharedPreferences.Editor editor;

    public static synchronized PrefsStore getInstance() {
        if (null == instance) {
            instance = new PrefsStore();
        }
        return instance;
    }

    /**
     * Returns temporary persisted preference (filtered by key), default value is 'err'.
     *
     * @param context app context
     * @param key     preferences key to be retrieved
     * @return retrieved preference (default: 'err')
     */
    public String getString(Context context, String key) {
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        return prefs.getString(key, "err");
    }

    /**
     * Replaces currently persisted value with new one.
     */
    public boolean replaceString(Context context, String key, String value) {
        boolean was = false;
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            editor = prefs.edit();
            editor.remove(key);
            editor.apply();
            editor.putString(key, value);
            was = editor.commit();
        }
        return was;
    }

    /**
     * Adds preference to store if not present yet.
     *
     * @param context context to apply edits
     * @param key     persisting data key
     * @param value   persisting data value
     * @return whether the value was written
     */
    public boolean putStringIfAbsent(Context context, String key, String value) {
        boolean was = false;
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        if (!prefs.contains(key)) {
            editor = prefs.edit();
            editor.putString(key, value);
            was = editor.commit();
        }
        return was;
    }

    public boolean hasKey(Context context, String key) {
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        return prefs.contains(key);
    }

    /**
     * Replaces currently persisted value with new one.
     *
     * @param context app context
     * @param key     preferences key to be retrieved
     * @param value   persisting data value
     * @return whether the value was written
     */
    public boolean replaceBoolean(Context context, String key, boolean value) {
        boolean was = false;
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        if (prefs.contains(key)) {
            editor = prefs.edit();
            editor.remove(key);
            editor.apply();
            editor.putBoolean(key, value);
            was = editor.commit();
        }
        return was;
    }

    /**
     * Like getString, but a missing key gives null.
     */
    public String getStringOrNull(Context context, String key) {
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * Returns the persisted flag, false when missing.
     */
    public boolean getBoolean(Context context, String key) {
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }

    /**
     * Adds the flag to store if not present yet.
     *
     * @return whether the value was written
     */
    public boolean putBooleanIfAbsent(Context context, String key, boolean value) {
        boolean was = false;
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        if (!prefs.contains(key)) {
            editor = prefs.edit();
            editor.putBoolean(key, value);
            was = editor.commit();
        }
        return was;
    }

    /**
     * Forgets the stored push registration, so the next start registers the token again.
     */
    public void removeKeyFirebaseRegistrationCCM(Context context) {
        prefs = context.getSharedPreferences("LocalSettings", Context.MODE_PRIVATE);
        editor = prefs.edit();
        editor.remove("firebase_registration_instance_ccm");
        editor.commit();
    }
}
