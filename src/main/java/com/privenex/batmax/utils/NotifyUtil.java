package com.privenex.batmax.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

public class NotifyUtil {

    /**
     * The lightness, 0 to 255, of the notification background of the device's theme. The theme's
     * notification title colour is made to stand out from that background, so the background is
     * as light as the title is dark.
     */
    public static int getStatusBarBackgroundLightValue(Context context) {
        TypedArray a = context.obtainStyledAttributes(android.R.style.TextAppearance_Material_Notification_Title,
                new int[]{android.R.attr.textColor});
        int titleColor = a.getColor(0, Color.BLACK);
        a.recycle();
        int max = Math.max(Color.red(titleColor), Math.max(Color.green(titleColor), Color.blue(titleColor)));
        int min = Math.min(Color.red(titleColor), Math.min(Color.green(titleColor), Color.blue(titleColor)));
        return 255 - (max + min) / 2;
    }
}
