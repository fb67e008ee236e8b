/*
 * Keeps the application context and one SettingsHelper in static fields set in onCreate, and hands
 * them out through static getters, which return null before onCreate runs.
 */
package com.privenex.batmax;

import android.app.Application;
import android.content.Context;

import com.privenex.batmax.prefs.SettingsHelper;

public class App extends Application {

    /**
     * Stays false: only a purchase that the store confirms makes the app pro.
     */
    public static final boolean FORCE_PRO = false;

    static Context sContext;
    static SettingsHelper sSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        sSettings = new SettingsHelper(sContext);
    }

    public static Context getContext() {
        return sContext;
    }

    public static SettingsHelper settings() {
        return sSettings;
    }

    public static boolean isPro() {
        // With FORCE_PRO false, only the stored upgrade flag decides.
        return FORCE_PRO || settings().getIsAppUpgraded();
    }
}
