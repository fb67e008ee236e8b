package com.privenex.batmax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.android.vending.billing.UnpaidBillingService;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * The host's part for in-app billing: the device has Google Play, whose billing service (bound by
 * BillingProcessor with action BIND and package com.android.vending) is the given binder, usually
 * the stand-in UnpaidBillingService. A test that does not call this has no store.
 */
public final class PlayStore {

    public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private PlayStore() {
    }

    public static void install(Application app, IBinder billingService) {
        String store = UnpaidBillingService.STORE_PACKAGE;
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = store;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = store;
        info.applicationInfo.nonLocalizedLabel = "Google Play Store";
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        packages.installPackage(info);

        ComponentName service = new ComponentName(store, "com.google.android.finsky.billing.iab.InAppBillingService");
        packages.addServiceIfNotPresent(service);
        packages.addIntentFilterForService(service, new IntentFilter(BIND));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(store), service, billingService);
    }
}
