/*
 * Tests the standing notification mode that the activate switch turns on, against the host that
 * AppTestCase provides. Each test sets permissions and battery, then drives MainActivity,
 * ServerManager, a boot broadcast or the widget. runServer then feeds the started intents to
 * Server, and the test inspects the foreground notification, its RemoteViews, dialogs, toasts and
 * broadcasts. The ring image is read by pixel to tell battery levels apart, and Server's own
 * looper is advanced to reach its timed redraw.
 */
package com.privenex.batmax.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.batmax.App;
import com.privenex.batmax.MainActivity;
import com.privenex.batmax.R;
import com.privenex.batmax.prefs.SettingsHelper;
import com.privenex.batmax.widget.Widget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivateTest extends AppTestCase {

    private ShadowNotificationManager notifications() {
        // The shadow records every posted notification, so tests can read them by id and count
        // them.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private View notificationView() {
        Notification notification = notifications().getNotification(NotificationUtil.NOTIFICATION_ID);
        // Inflates the notification's RemoteViews into real views under a throwaway FrameLayout,
        // so ids can be found and buttons clicked.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /**
     * The ring starts at the top and runs clockwise: its left point is reached at 75%.
     */
    private boolean ringPassesLeft() {
        Bitmap ring = ((BitmapDrawable) ((ImageView) notificationView().findViewById(R.id.imageBackground))
                .getDrawable()).getBitmap();
        // At x = 1 and half height lies the ring's leftmost point, which must be drawn either way
        // (alpha above 0). Only the filled-arc colours, orange or white, count as passed. At 45%
        // the arc stops short of 75%, so the check is false; at 80% it is true.
        int left = ring.getPixel(1, ring.getHeight() / 2);
        assertTrue(Color.alpha(left) > 0);
        return left == Color.parseColor("#FFA71A") || left == Color.WHITE;
    }

    private SwitchCompat activateSwitch(MainActivity activity) {
        return (SwitchCompat) activity.findViewById(R.id.activate_btn);
    }

    @Test
    public void activateShowsBatteryRingRedrawnEvery20sUntilTurnedOff() {
        grantPermissions(true, true);
        setBattery(45);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activateSwitch(activity).setChecked(true);
        runServer();

        assertTrue(App.settings().getActivateServer());
        // Server went foreground with the shared notification id.
        assertEquals(NotificationUtil.NOTIFICATION_ID, shadowOf(server.get()).getLastForegroundNotificationId());
        assertFalse(ringPassesLeft());

        // A new language rebuilds the standing notification.
        Notification first = shadowOf(server.get()).getLastForegroundNotification();
        // commit() writes synchronously. The idle that follows lets the main-looper work that
        // reacts to the change run.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(SettingsHelper.KEY_PREF_LANGUAGE, "de").commit();
        idle();
        assertEquals("de", Locale.getDefault().getLanguage());
        // assertNotSame shows that a new Notification object replaced the old one, rather than the
        // same object being updated.
        assertNotSame(first, shadowOf(server.get()).getLastForegroundNotification());

        setBattery(80);
        // Advancing Server's worker looper by UPDATE_NOTIFICATION_DELAY runs its timed redraw,
        // which picks up the new level of 80.
        shadowOf(server.get().mThread.getLooper()).idleFor(Duration.ofMillis(Server.UPDATE_NOTIFICATION_DELAY));
        assertTrue(ringPassesLeft());

        // Turned off elsewhere: the switch follows and the Server goes.
        App.settings().setActivateServer(false);
        idle();
        assertFalse(activateSwitch(activity).isChecked());
        // The switch-off reaches Server as a started intent. runServer hands it over and, because
        // the Server stops itself, destroys it and clears server.
        runServer();
        assertNull(server);
        assertEquals(0, notifications().size());
    }

    @Test
    public void activateWithoutPermissionAsksAndGoesBackOff() {
        // Overlay is granted but accessibility is not, so activation must be refused.
        grantPermissions(true, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activateSwitch(activity).setChecked(true);
        idle();

        // The switch goes back off and the setting is not stored; a permission dialog is shown
        // instead.
        assertFalse(activateSwitch(activity).isChecked());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(App.settings().getActivateServer());
    }

    @Test
    public void notificationOpensAppAndItsButtonClosesAppsSilently() {
        grantPermissions(true, true);
        // Activating from code skips the activity, and runServer then brings the Server into the
        // foreground.
        ServerManager.activate();
        runServer();
        Notification notification = notifications().getNotification(NotificationUtil.NOTIFICATION_ID);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        notificationView().findViewById(R.id.btnActions).performClick();
        // peek leaves the intent queued, so the runServer below still delivers it.
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(Server.ACTION_START_ACTIONS, started.getAction());
        runServer();
        // The close-system-dialogs broadcast is the trace the actions leave, and no toast appears
        // for this silent run.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())));
        assertNull(ShadowToast.getLatestToast());
        // Activated, the Server stays after the actions.
        assertNotNull(server);

        // Without the permissions, the button opens the app to ask for them.
        grantPermissions(false, false);
        notificationView().findViewById(R.id.btnActions).performClick();
        runServer();
        Intent main = shadowOf(app).getNextStartedActivity();
        // getNextStartedActivity removes each entry, so earlier started activities are dropped
        // until the one carrying ACTION_CHECK_PERMISSIONS.
        while (!MainActivity.ACTION_CHECK_PERMISSIONS.equals(main.getAction())) {
            main = shadowOf(app).getNextStartedActivity();
        }
        // Launching MainActivity with that intent is what brings up the permission dialog.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void widgetShowsBatteryStartsActionsAndRedrawsAfter() {
        grantPermissions(true, true);
        setBattery(45);
        ShadowAppWidgetManager widgets = shadowOf(android.appwidget.AppWidgetManager.getInstance(app));
        // createWidget runs Widget.onUpdate for the new id, so the battery text is filled at once.
        int id = widgets.createWidget(Widget.class, R.layout.widget);
        assertEquals("45%", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_battery)).getText().toString());

        setBattery(80);
        // The level changes before the click, so the redraw after the actions can be told apart
        // from the first draw.
        widgets.getViewFor(id).findViewById(R.id.widget_btn).performClick();
        assertTrue(shadowOf(app).peekNextStartedService().hasExtra(Server.ARG_FROM_WIDGET));
        runServer();

        // Started from the widget, the Server stops itself after the actions, and no toast
        // appears.
        assertNull(server);
        assertNull(ShadowToast.getLatestToast());
        // The widget now shows 80%, which proves the run redrew it.
        assertEquals("80%", ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_battery)).getText().toString());
    }

    @Test
    public void bootAndStickyRestartRecoverOnlyWhenActivatedWithPermissions() {
        // Three boots cover the rules: accessibility missing, then the setting off, then both in
        // place. Only the last boot starts Server.
        grantPermissions(true, false);
        App.settings().setActivateServer(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).peekNextStartedService());

        grantPermissions(true, true);
        App.settings().setActivateServer(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).peekNextStartedService());

        App.settings().setActivateServer(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        runServer();
        assertEquals(NotificationUtil.NOTIFICATION_ID, shadowOf(server.get()).getLastForegroundNotificationId());

        // The system restarts the sticky Server with no intent.
        Server restarted = Robolectric.buildService(Server.class).create().get();
        // onStartCommand is called directly with a null intent, as on a system restart. The worker
        // looper is then idled so the notification is posted.
        restarted.onStartCommand(null, 0, 1);
        shadowOf(restarted.mThread.getLooper()).idle();
        assertEquals(NotificationUtil.NOTIFICATION_ID, shadowOf(restarted).getLastForegroundNotificationId());
    }
}
