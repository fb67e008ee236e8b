/*
 * Stand-in for the taflib helper library, which is not served: resolves theme attributes.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.util.TypedValue;

public class ThemeHelper {

    /**
     * The resource id that the context's theme gives the attribute, or 0 when it gives none.
     */
    public static int getResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }
}
