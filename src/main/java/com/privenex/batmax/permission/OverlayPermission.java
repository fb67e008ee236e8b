package com.privenex.batmax.permission;

import android.os.Build;
import android.provider.Settings;

import com.privenex.batmax.App;

public class OverlayPermission {

    /**
     * Below API 23 the manifest permission grants it; from 23 the user grants it in Settings.
     */
    public static boolean hasOverlayPermissionGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(App.getContext());
    }
}
