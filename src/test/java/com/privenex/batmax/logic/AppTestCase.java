package com.privenex.batmax.logic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;

/**
 * The host's part in the tests: installed apps, battery, permissions, and the system's delivery of
 * started service intents to Server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;
    protected ShadowPackageManager packages;
    protected ServiceController<Server> server;
    private int mStartId;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        packages = shadowOf(app.getPackageManager());
        // AsyncTasks and loaders do their background work at once; their results wait on the
        // main looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDownHost() throws Exception {
        ActionServer.i().stop();
        idle();
        // EventBus keeps its default instance, and the subscribers of this test, across tests.
        Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A user app gets a launcher activity, as the apps that SystemUtil lists have.
     */
    protected void installApp(String packageName, String label, boolean system, boolean stopped) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = (system ? ApplicationInfo.FLAG_SYSTEM : 0)
                | (stopped ? ApplicationInfo.FLAG_STOPPED : 0);
        packages.installPackage(info);
        if (!system) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            packages.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    protected void grantPermissions(boolean overlay, boolean accessibility) {
        ShadowSettings.setCanDrawOverlays(overlay);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                accessibility ? new ComponentName(app, ActionAccessibilityService.class).flattenToString() : null);
    }

    protected void setBattery(int level) {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
    }

    /**
     * Hands each intent that the app started Server with to it, as the system does, and lets it
     * process them; a Server that stopped itself is destroyed.
     */
    protected void runServer() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (server == null) {
                server = Robolectric.buildService(Server.class, intent).create();
            }
            server.withIntent(intent).startCommand(0, ++mStartId);
            shadowOf(server.get().mThread.getLooper()).idle();
            idle();
            if (shadowOf(server.get()).isStoppedBySelf()) {
                server.destroy();
                server = null;
            }
        }
    }
}
