/*
 * Small app-wide helpers: switching the locale on a given context, closing the system notification
 * shade by broadcast, and converting units with the display metrics of App.getContext().
 */
package com.privenex.batmax.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;

import com.privenex.batmax.App;

import java.util.Locale;

public class Util {

    /**
     * Switches the context's resources to the language; an empty language keeps the system's.
     */
    public static void setLocale(Context context, String language) {
        if (language == null || language.isEmpty()) {
            return;
        }
        // A bare language code such as "de" is taken, with no country. Setting the default too
        // makes Locale.getDefault() follow, as ActivateTest checks after a language change.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // A copy is changed rather than the live configuration, and it is then written back
        // through updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static void closeNotificationPanel() {
        App.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public static float convertSpToPx(int sp) {
        // With a scaled density of 2.0, 14 sp gives 28.0 px. Unlike dp below, sp also follows the
        // user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                App.getContext().getResources().getDisplayMetrics());
    }

    public static float convertDpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                App.getContext().getResources().getDisplayMetrics());
    }
}
