/*
 * Stand-in for the taflib helper library, which is not served: shows a message in an alert.
 */
package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class MsgHelper {

    public static void alert(Activity activity, String message) {
        alert(activity, message, null);
    }

    /**
     * The OK button runs onOk, when there is one.
     */
    public static void alert(Activity activity, String message, final Runnable onOk) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onOk != null) {
                            onOk.run();
                        }
                    }
                })
                .show();
    }
}
