/*
 * Typed getters and setters over the preferences file named settings, each tied to one key
 * constant; setters write with apply, so the file is saved asynchronously while BasePrefsHelper's
 * listeners still hear of each change by its key.
 */
package com.privenex.batmax.prefs;

import android.content.Context;

import com.privenex.batmax.App;
import com.privenex.batmax.utils.BasePrefsHelper;

public class SettingsHelper extends BasePrefsHelper {

    public static final String KEY_PREF_LANGUAGE = "pref_language";
    public static final String KEY_PREF_ACTIVATE_SERVER = "pref_activate_server";
    public static final String KEY_PREF_CLOSE_USER_APPS = "pref_close_user_apps";
    public static final String KEY_PREF_CLOSE_SYSTEM_APPS = "pref_close_system_apps";
    public static final String KEY_PREF_APP_UPGRADED = "pref_app_upgraded";

    public SettingsHelper(Context context) {
        // The name of the SharedPreferences file; changing it would leave the saved values behind
        // in the old file.
        super(context, "settings");
    }

    /**
     * The instance that the application holds.
     */
    public static SettingsHelper i() {
        return App.settings();
    }

    /**
     * An empty language keeps the system's.
     */
    public String getLanguage() {
        return mPrefs.getString(KEY_PREF_LANGUAGE, "");
    }

    public boolean getActivateServer() {
        // The server stays off until a setter turns it on.
        return mPrefs.getBoolean(KEY_PREF_ACTIVATE_SERVER, false);
    }

    public void setActivateServer(boolean value) {
        mPrefs.edit().putBoolean(KEY_PREF_ACTIVATE_SERVER, value).apply();
    }

    public boolean getCloseUserApps() {
        // Closing user apps defaults to on and closing system apps to off, so a fresh install
        // targets only user apps.
        return mPrefs.getBoolean(KEY_PREF_CLOSE_USER_APPS, true);
    }

    public void setCloseUserApps(boolean value) {
        mPrefs.edit().putBoolean(KEY_PREF_CLOSE_USER_APPS, value).apply();
    }

    public boolean getCloseSystemApps() {
        return mPrefs.getBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, false);
    }

    public void setCloseSystemApps(boolean value) {
        mPrefs.edit().putBoolean(KEY_PREF_CLOSE_SYSTEM_APPS, value).apply();
    }

    public boolean getIsAppUpgraded() {
        // Read by App.isPro; false until a setter stores true.
        return mPrefs.getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    public void setIsAppUpgraded(boolean value) {
        mPrefs.edit().putBoolean(KEY_PREF_APP_UPGRADED, value).apply();
    }
}
