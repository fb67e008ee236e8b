/*
 * Checks how MainActivity behaves as free or pro, depending on which billing service, if any, is
 * handed to PlayStore.install before launch. The tests drive the system-apps switch, the pro
 * dialog's buttons and onActivityResult, then check App.isPro, the settings, the title, the apps
 * count and whether the activity was recreated. Pro status is settled during start-up, so the
 * store and the installed apps must be in place before the activity is built. The helpers idle
 * after each action so that the listeners' work has run before anything is asserted.
 */
package com.privenex.batmax.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;
import com.privenex.batmax.App;
import com.privenex.batmax.MainActivity;
import com.privenex.batmax.PlayStore;
import com.privenex.batmax.R;
import com.privenex.batmax.logic.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

public class ProTest extends AppTestCase {

    /** BillingProcessor's request code for the store's purchase screen. */
    private static final int PURCHASE_REQUEST = 32459;

    /** Test only: the store reports the pro product as owned. */
    static class OwnedProStore extends UnpaidBillingService {
        OwnedProStore(Context context) {
            super(context);
        }

        @Override
        protected List<String> ownedProducts() {
            // With this SKU owned, the stub's getPurchases lists it and its getBuyIntent answers
            // already owned instead of opening the purchase screen.
            return Collections.singletonList(ProConfig.SKU_PRO);
        }
    }

    /**
     * Kept as a field so a test can compare controller.get() with an earlier instance; a different
     * instance means the activity was recreated.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /**
     * The stub owns nothing, so the app stays free. A test that skips this call gets the
     * unsupported-version alert instead of a purchase.
     */
    private void installStore() {
        PlayStore.install(app, new UnpaidBillingService(app));
    }

    private static SwitchCompat systemApps(Activity activity) {
        return (SwitchCompat) activity.findViewById(R.id.system_apps_sw);
    }

    private static String count(Activity activity) {
        idle();
        return ((TextView) activity.findViewById(R.id.apps_count)).getText().toString();
    }

    /**
     * Fails the test if no dialog was ever shown or the latest one has already been dismissed, and
     * the cast fails if it is not a support AlertDialog.
     */
    private static AlertDialog shownAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /** Switching system apps on while free: the pro dialog, and the switch goes back off. */
    private AlertDialog askForSystemApps(MainActivity activity) {
        systemApps(activity).performClick();
        idle();
        assertFalse(systemApps(activity).isChecked());
        assertFalse(App.settings().getCloseSystemApps());
        AlertDialog dialog = shownAlert();
        assertEquals(activity.getString(R.string.message_pro_feature), message(dialog));
        return dialog;
    }

    @Test
    public void freeUserGetsTheProDialogAndThePurchaseStaysUnpaid() {
        installStore();
        MainActivity activity = launch();
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());

        press(askForSystemApps(activity), DialogInterface.BUTTON_POSITIVE);
        // The positive button starts the purchase through the stub's BUY_INTENT PendingIntent,
        // which Robolectric records as an IntentSender request carrying the request code.
        ShadowActivity.IntentSenderRequest purchase = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(PURCHASE_REQUEST, purchase.requestCode);

        // The user leaves the store's purchase screen without paying.
        shadowOf(activity).callOnActivityResult(PURCHASE_REQUEST, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        idle();
        assertFalse(App.isPro());
        // A cancelled purchase neither recreates the activity nor changes the free title, and the
        // switch stays off.
        assertSame(activity, controller.get());
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertFalse(systemApps(activity).isChecked());
    }

    @Test
    public void withoutTheStoreTryProShowsTheUnsupportedAlert() {
        MainActivity activity = launch();

        press(askForSystemApps(activity), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.error_unsupported_android_version), message(shownAlert()));
        // With no store installed, no IntentSender request is ever recorded.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(App.isPro());
    }

    @Test
    public void upgradedFlagWithNothingOwnedIsDowngradedAtStart() {
        App.settings().setIsAppUpgraded(true);
        App.settings().setCloseSystemApps(true);
        installStore();
        // The controller is built without setup so the first instance can be captured before
        // start-up runs.
        controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity first = controller.get();
        controller.setup();
        idle();

        assertFalse(App.isPro());
        assertFalse(App.settings().getCloseSystemApps());
        // The upgraded flag is set while the stub owns nothing, so start-up clears it and the
        // system-apps setting, then recreates the activity; the first instance is destroyed and
        // the controller now holds another one.
        assertTrue(first.isDestroyed());
        MainActivity activity = controller.get();
        assertNotSame(first, activity);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertFalse(systemApps(activity).isChecked());
    }

    @Test
    public void ownedProductMakesTheAppProAtStart() {
        installApp("com.example.mail", "Mail", false, false);
        installApp("com.example.dialer", "Dialer", true, false);
        PlayStore.install(app, new OwnedProStore(app));
        MainActivity activity = launch();

        assertTrue(App.isPro());
        assertEquals(activity.getString(R.string.app_name_pro), activity.getTitle().toString());
        // Only Mail is counted while system apps are off; Dialer was installed with true as its
        // third argument.
        assertEquals("1", count(activity));

        systemApps(activity).performClick();
        idle();
        assertTrue(systemApps(activity).isChecked());
        assertTrue(App.settings().getCloseSystemApps());
        // As a pro user, turning the switch on shows no dialog and the setting is stored at once.
        assertNull(ShadowDialog.getLatestDialog());
        // Mail, and the running system apps: Dialer and the store itself.
        assertEquals("3", count(activity));
    }

    @Test
    public void alreadyOwnedResultShowsTheRestoredAlertWhoseOkRecreates() {
        installStore();
        MainActivity activity = launch();

        // Delivers a result with RESPONSE_CODE 7, the stub's item-already-owned code, without any
        // purchase having been started.
        shadowOf(activity).callOnActivityResult(PURCHASE_REQUEST, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 7));
        idle();
        AlertDialog restored = shownAlert();
        assertEquals(activity.getString(R.string.message_purchase_restored), message(restored));
        // The restored alert appears without recreating the activity; only its OK button does
        // that.
        assertSame(activity, controller.get());

        press(restored, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isDestroyed());
        assertNotSame(activity, controller.get());
    }
}
