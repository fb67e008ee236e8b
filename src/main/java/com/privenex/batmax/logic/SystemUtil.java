/*
 * Reads the battery level and lists installed packages. getBatteryPercentage reads the sticky
 * ACTION_BATTERY_CHANGED broadcast that registering a null receiver returns. The package listers
 * call getInstalledPackages and sort packages by ApplicationInfo flags. User apps have neither
 * FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP, system apps have at least one of them, and FLAG_STOPPED
 * marks an app as stopped. The shorter overloads only fix the includeSuspendedApps and
 * onlySuspendedApps arguments of the three-argument methods.
 */
package com.privenex.batmax.logic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import com.privenex.batmax.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

    public static String TAG = SystemUtil.class.getSimpleName();

    public static int getBatteryPercentage() {

        // Registering a null receiver subscribes to nothing; it only returns the last sticky
        // battery broadcast.
        Intent batteryStatus = App.getContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
        int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1) : -1;

        // The level is divided by the reported scale and truncated: level 45 of scale 100 gives
        // 45, level 3 of scale 4 gives 75.
        return (int)((level / (float) scale)*100.0f);
    }

    public static boolean  isAppStopped(String packageName) {
        // Starts as true, so a package that cannot be looked up, for example one not installed, is
        // reported as stopped.
        boolean result = true;
        PackageManager pm = App.getContext().getPackageManager();
        try
        {
            ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);

            result = (0 != (ai.flags & ApplicationInfo.FLAG_STOPPED));
        }
        catch(Exception e)
        {
            LogHelper.logx(e);
        }
        return result;
    }


    /**
     * User apps come first, then system apps. The two lists cannot overlap, because one requires
     * both system flags cleared and the other requires one of them set. Stopped apps appear only
     * when includeStoppedApps is true.
     */
    public static List getInstalledApps(Context context, boolean includeSystem, boolean includeStoppedApps) {
        List<String> container = new ArrayList<>();

        List<String> apps = SystemUtil.getUserApps(context, includeStoppedApps, false);
        container.addAll(apps);
        if (includeSystem) {
            apps = SystemUtil.getSystemApps(context, includeStoppedApps, false);
            container.addAll(apps);
        }

        return container;
    }

    /**
     * Leaves out stopped user apps.
     */
    public static List getRunningUserApps(Context context) {
        return SystemUtil.getUserApps(context, false,false);
    }

    /**
     * Returns only stopped user apps.
     */
    public static List getStoppedUserApps(Context context) {
        return SystemUtil.getUserApps(context, true,true);
    }



    public static List getUserApps(Context context, boolean includeSuspendedApps) {
        return SystemUtil.getUserApps(context, includeSuspendedApps,false);

    }

    /**
     * Keeps non-system packages that have a launch intent, excluding this app. With
     * includeSuspendedApps false, stopped apps are dropped. With onlySuspendedApps true, only stopped
     * apps are kept. With onlySuspendedApps true and includeSuspendedApps false, the list is always
     * empty.
     */
    public static List getUserApps(Context context, boolean includeSuspendedApps, boolean onlySuspendedApps    ) {

        PackageManager apm = context.getPackageManager();
        List<PackageInfo> packages;
        packages = apm.getInstalledPackages(0);
        List<String> container = new ArrayList<String>();
        for (PackageInfo pi : packages) {
            // Only packages with a launch intent, other than this app, are considered; if a lookup
            // fails for one package, the error is logged and the loop moves on.
            try {
                // Exclude null package names
                if( pi.packageName != null &&
                        !pi.packageName.isEmpty() &&
                        !context.getPackageName().equals(pi.packageName) &&
                        context.getPackageManager().getLaunchIntentForPackage(pi.packageName) != null)
                {
                    ApplicationInfo appInfo =
                            apm.getApplicationInfo(pi.packageName, 0);

                    // A stopped user app passes with (true, false) and (true, true) and is dropped
                    // with (false, false).
                    if (((appInfo.flags &   ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) &&
                            ((appInfo.flags       & ApplicationInfo.FLAG_SYSTEM) == 0) &&
                            ((includeSuspendedApps || (appInfo.flags &      ApplicationInfo.FLAG_STOPPED) == 0)) &&
                            (!onlySuspendedApps || (appInfo.flags &    ApplicationInfo.FLAG_STOPPED) != 0)
                            ) {
                        container.add(pi.packageName);
                    }
                }
            }
            catch (Exception e) {
                LogHelper.logx(e);
            }
        }
        return container;

    }

    public static List getRunningSystemApps(Context context) {
        // Leaves out stopped system apps.
        return SystemUtil.getSystemApps(context, false,false);
    }

    public static List getStoppedSystemApps(Context context) {
        // Returns only stopped system apps.
        return SystemUtil.getSystemApps(context, true, true);
    }

    public static List getSystemApps(Context context, boolean includeSuspendedApps) {
        return SystemUtil.getSystemApps(context, includeSuspendedApps, false);
    }

    /**
     * Keeps packages with FLAG_SYSTEM or FLAG_UPDATED_SYSTEM_APP, minus launcher apps, the fixed
     * list below and this app. Unlike getUserApps, no launch intent is required.
     */
    public static List getSystemApps(Context context, boolean includeSuspendedApps, boolean onlySuspendedApps) {

        PackageManager apm = context.getPackageManager();
        List<PackageInfo> packages;
        packages = apm.getInstalledPackages(0);
        List<String> container = new ArrayList<String>();
        List<String> exceptions = new ArrayList<>();

        // Launcher apps and these listed core packages are never returned, whatever their flags.
        exceptions.addAll(PackageHelper.getLauncherApps(context));
        exceptions.add("com.android.systemui");
        exceptions.add("com.android.phone");
        exceptions.add("com.android.cellbroadcastreceiver");
        exceptions.add("com.android.defcontainer");
        exceptions.add("com.google.android.packageinstaller");
        exceptions.add("com.google.android.gms");
        exceptions.add("com.android.inputmethod.latin");
        exceptions.add("com.android.providers.contacts");
        exceptions.add("com.android.settings");




        // This app's own package is matched ignoring case; other packages must not be in
        // exceptions. A failure for one package is logged and skipped.
        for (PackageInfo pi : packages) {
            try {
                // Exclude null package names
                if( pi.packageName != null &&
                        !pi.packageName.isEmpty() &&
                        !context.getPackageName().equalsIgnoreCase(pi.packageName) &&
                        !exceptions.contains(pi.packageName))
                {
                    ApplicationInfo appInfo =
                            apm.getApplicationInfo(pi.packageName, 0);

                    // Same stopped rules as getUserApps: an updated system app that is not stopped
                    // passes with (false, false) and fails with (false, true), a pair that returns
                    // nothing.
                    if ((((appInfo.flags &   ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)!= 0) ||
                            ((appInfo.flags       & ApplicationInfo.FLAG_SYSTEM)!= 0) ) &&
                            ((includeSuspendedApps || (appInfo.flags &      ApplicationInfo.FLAG_STOPPED) == 0)) &&
                            (!onlySuspendedApps || (appInfo.flags &    ApplicationInfo.FLAG_STOPPED) != 0)
                            ) {
                        container.add(pi.packageName);
                    }

                }
            }
            catch (Exception e) {
                LogHelper.logx(e);
            }
        }


        return container;

    }

}
