/*
 * Builds the "pro required" dialogs and keeps the stored pro state in line with the app settings.
 * Each dialog method goes through setupDialog, which builds a themed alert whose positive button
 * runs the Runnable the caller passes in. updateProState saves the upgraded flag in settings and
 * then calls applyProState, which turns off the close-system-apps setting when the app is not pro.
 * getAppTitle picks the pro or the normal app name from App.isPro().
 */
package com.privenex.batmax.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;

import com.privenex.batmax.App;
import com.privenex.batmax.R;
import com.privenex.taflib.helpers.ThemeHelper;

public class ProHelper {

    static String TAG = ProHelper.class.getSimpleName();

    /**
     * Shows a dialog with the fixed message_pro_feature text, so callers only choose what the
     * positive button does.
     */
    public static void alertProFeatureRestriction(Activity act, Runnable runnable){
        AppCompatDialog dialog = getProFeatureMsgDialog(act, act.getResources().getString(R.string.message_pro_feature), runnable);
        dialog.show();
    }

    public static AppCompatDialog getProFeatureMsgDialog(Activity act, String message, Runnable runnable){
        return setupDialog(act, message, runnable);
    }

    public static AppCompatDialog getProFeatureMsgDialog(Activity act, int resId, Runnable runnable){
        return setupDialog(act, act.getResources().getString(resId), runnable);
    }

    public static void showProMessage(Activity act, int msgId, Runnable runnable){
        AppCompatDialog dialog = getProFeatureMsgDialog(act, act.getResources().getString(msgId), runnable);
        dialog.show();
    }

    /**
     * Only makes a change when pro is off and App.FORCE_PRO is false. Becoming pro leaves the
     * close-system-apps setting as it was rather than turning it back on.
     */
    public static void applyProState(boolean pro){

        if (!App.FORCE_PRO
                && !pro ){
            App.settings().setCloseSystemApps(false);

        }
    }

    /**
     * The flag is saved first and then applied, so settings that depend on pro are reset right
     * after a downgrade.
     */
    public static void updateProState(boolean isPro){
        App.settings().setIsAppUpgraded(isPro);

        applyProState(isPro);
    }

    /**
     * The dialog style comes from the theme's alertDialogTheme attribute. The runnable runs only
     * on the positive button. The negative button has a null listener, so it only dismisses the
     * dialog.
     */
    private static AppCompatDialog setupDialog(Activity act, String message, final Runnable runnable) {
        String title = act.getString(R.string.title_pro_required);


        int style = ThemeHelper.getResourceId(act, R.attr.alertDialogTheme);

        AlertDialog.Builder builder = new AlertDialog.Builder(act, style);
        builder.setIcon(R.drawable.ic_lock_outline_black_24dp);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_try_pro, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();

            }
        });
        builder.setNegativeButton(R.string.button_not_now, null);

        return builder.create();
    }

    /**
     * Reads App.isPro() on every call, so the title follows the current state.
     */
    public static String getAppTitle(Context context){
        return App.isPro() ?
                context.getResources().getString(R.string.app_name_pro) :
                context.getResources().getString(R.string.app_name);

       }

}
