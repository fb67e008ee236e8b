/*
 * Builds the alert dialogs that explain a missing permission. Each public method makes the
 * Settings intent for its permission and passes it, with a message id, to createRequestDialog,
 * which adds the shared title and buttons. The dialog is only created here, and the caller shows
 * it; its positive button starts the intent from the fragment.
 */
package com.privenex.batmax.utils;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.batmax.R;

/**
 * The dialogs that say why a permission is needed; their positive button opens the Settings
 * screen where the user grants it.
 */
public class PermissionManager {

    public static AppCompatDialog createRequestOverlayPermissionDialog(Fragment fragment) {
        // The package: URI opens the overlay screen at this app's own entry. The fragment has to
        // be attached, because getActivity() is dereferenced here.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.getActivity().getPackageName()));
        return createRequestDialog(fragment, R.string.message_overlay_permission, intent);
    }

    public static AppCompatDialog createRequestAccessibilityPermissionDialog(Fragment fragment) {
        // No data URI is given, so this opens the general accessibility list, where the user finds
        // the app's service.
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        return createRequestDialog(fragment, R.string.message_accessibility_permission, intent);
    }

    private static AppCompatDialog createRequestDialog(final Fragment fragment, int messageId,
            final Intent settingsIntent) {
        return new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.title_permission_required)
                .setMessage(messageId)
                .setPositiveButton(R.string.button_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is started through the fragment. The negative button has a
                        // null listener, so it only dismisses the dialog.
                        fragment.startActivity(settingsIntent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
