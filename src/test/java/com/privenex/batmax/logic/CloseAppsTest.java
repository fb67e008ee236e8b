/*
 * Tests the one-off close-apps run that the main screen's start button begins. The host installs
 * three user apps, one of them on the exception list, and the start is delivered through
 * runServer. ActionServer then opens each target's App info screen in turn while an overlay shows
 * progress. The tests play the accessibility service's part by handing it node trees with a Force
 * stop or confirm button, and check which screen opens next, the final toast, and that the overlay
 * and Server go away after a finish or a stop.
 */
package com.privenex.batmax.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.privenex.batmax.MainActivity;
import com.privenex.batmax.R;
import com.privenex.batmax.db.AppEntity;
import com.privenex.batmax.db.ExceptionAppDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Arrays;

public class CloseAppsTest extends AppTestCase {

    private MainActivity clickStart() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the activity's startup work finish before its started services are cleared.
        idle();
        // The billing service that MainActivity binds is not what these tests follow.
        shadowOf(app).clearStartedServices();
        // The click runs its permission checks on the main thread, and idle lets the resulting
        // dialog or started service appear.
        activity.findViewById(R.id.start_btn).performClick();
        idle();
        return activity;
    }

    private String pressDialogButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // AlertDialog shows its message in android.R.id.message, so tests compare that text to a
        // string resource.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /**
     * The overlay among the windows (the activity's is one too), or null.
     */
    private View overlay() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // The activity's window and the overlay are both held by the shadow window manager, so the
        // overlay is told apart by its stop button.
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.overlay_stop) != null) {
                return view;
            }
        }
        return null;
    }

    private void startClosingTwoOfThreeApps() {
        installApp("com.example.mail", "Mail", false, false);
        installApp("com.example.maps", "Maps", false, false);
        installApp("com.example.music", "Music", false, false);
        // Music goes on the exception list, so only Mail and Maps are targets, in that order.
        ExceptionAppDB.add(new AppEntity("com.example.music"));
        grantPermissions(true, true);
        clickStart();
        runServer();
    }

    private void assertAppInfoOpened(String packageName) {
        // Each target is reached through its App info screen, addressed by a package: URI.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + packageName, intent.getDataString());
    }

    /**
     * Hands the service a window with one button, found by its view id or its text, and checks
     * that the service presses it.
     */
    private static void assertPresses(ActionAccessibilityService service, String viewId, String text) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(viewId);
        button.setText(text);
        button.setEnabled(true);
        shadowOf(root).addChild(button);
        // The root with one enabled child stands for the active window. The window-state event
        // makes the service look at it, and exactly one ACTION_CLICK on the button must follow.
        shadowOf(service).setRootInActiveWindow(root);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertEquals(Arrays.asList(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(button).getPerformedActions());
    }

    @Test
    public void startButtonAsksForMissingPermissionsAndStartsNothing() {
        grantPermissions(false, false);
        MainActivity activity = clickStart();
        // With neither permission, overlay is asked for first, and its button opens the overlay
        // screen for this package.
        assertEquals(activity.getString(R.string.message_overlay_permission), pressDialogButton());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());

        // With overlay now granted, the next click asks for accessibility.
        grantPermissions(true, false);
        activity.findViewById(R.id.start_btn).performClick();
        assertEquals(activity.getString(R.string.message_accessibility_permission), pressDialogButton());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // No Server start and no run happen while a permission is missing.
        assertNull(shadowOf(app).peekNextStartedService());
        assertFalse(ActionServer.i().isRunning());
    }

    @Test
    public void closesEachTargetThroughAppInfoThenUnloads() {
        startClosingTwoOfThreeApps();
        // Server stays in the foreground during the run.
        assertNotNull(shadowOf(server.get()).getLastForegroundNotification());
        TextView progress = overlay().findViewById(R.id.overlay_text);
        // "1 of 2" counts targets only, because the excepted app is left out.
        assertEquals("Closing Mail (1 of 2)", progress.getText().toString());
        assertAppInfoOpened("com.example.mail");

        ActionAccessibilityService service = Robolectric.setupService(ActionAccessibilityService.class);
        // The first screens are found by view id, the second ones by label.
        assertPresses(service, ActionServer.FORCE_STOP_BUTTON_ID, null);
        // After force stop, nothing new opens until the confirm button is pressed.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertPresses(service, ActionServer.CONFIRM_BUTTON_ID, null);
        assertAppInfoOpened("com.example.maps");
        assertEquals("Closing Maps (2 of 2)", progress.getText().toString());

        // For Maps the buttons carry labels instead of view ids, matched on the texts "Force stop"
        // and "OK".
        assertPresses(service, null, "Force stop");
        assertPresses(service, null, "OK");

        // After the last target, MainActivity is brought back with a count toast and the overlay
        // removed. The next runServer lets the Server stop itself.
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("2 apps closed", ShadowToast.getTextOfLatestToast());
        assertNull(overlay());
        runServer();
        assertNull(server);
    }

    @Test
    public void stoppedAppIsPassedOverOnItsOwnScreenOnly() {
        startClosingTwoOfThreeApps();
        assertAppInfoOpened("com.example.mail");
        ActionAccessibilityService service = Robolectric.setupService(ActionAccessibilityService.class);
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(ActionServer.FORCE_STOP_BUTTON_ID);
        // A disabled force-stop button on a screen with no matching title is taken as the screen
        // of the app before, not as Mail's.
        button.setEnabled(false);
        shadowOf(root).addChild(button);
        shadowOf(service).setRootInActiveWindow(root);

        // The screen of the app before, whose button is disabled now, is not taken for Mail's.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertNull(shadowOf(app).peekNextStartedActivity());

        AccessibilityNodeInfo title = AccessibilityNodeInfo.obtain();
        title.setText("Mail");
        // Adding Mail's label lets the service recognise Mail's screen. Since the button is
        // disabled, Mail counts as already stopped, and the run moves on to Maps without a click.
        shadowOf(root).addChild(title);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertAppInfoOpened("com.example.maps");
        assertTrue(shadowOf(button).getPerformedActions().isEmpty());
    }

    @Test
    public void overlayStopEndsTheRun() {
        startClosingTwoOfThreeApps();
        // Stopping from the overlay sends work to Server, so runServer delivers it and destroys
        // the Server once it stops itself.
        overlay().findViewById(R.id.overlay_stop).performClick();
        runServer();

        assertNull(overlay());
        assertFalse(ActionServer.i().isRunning());
        assertNull(server);
    }
}
