/*
 * A single static check with no state of its own; it uses App.getContext, so it works only after
 * the application's onCreate.
 */
package com.privenex.batmax.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.privenex.batmax.App;
import com.privenex.batmax.logic.ActionAccessibilityService;

public class FeatureUtil {

    /**
     * True when the app's own accessibility service is among the enabled ones in Settings.Secure.
     */
    public static boolean isAccessibilityServiceEnabled() {
        Context context = App.getContext();
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null) {
            return false;
        }
        ComponentName own = new ComponentName(context, ActionAccessibilityService.class);
        // The setting is a colon-separated list of flattened component names, so each piece is
        // parsed back into a ComponentName and compared whole.
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(enabled);
        for (String service : splitter) {
            // A piece that cannot be parsed yields null, which never equals own.
            if (own.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }
}
