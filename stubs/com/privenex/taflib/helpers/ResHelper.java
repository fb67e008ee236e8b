/*
 * Stand-in for the taflib helper library, which is not served: reads resources.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

public class ResHelper {

    public static String getResString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
