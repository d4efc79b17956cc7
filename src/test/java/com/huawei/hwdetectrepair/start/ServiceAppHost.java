package com.huawei.hwdetectrepair.start;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.huawei.phoneservice.SmartProvider;
import com.huawei.phoneservice.connection.PushNotificationService;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;

/**
 * Host part: the service app (stubs/com/huawei/phoneservice) installed as the system app the code
 * asks for, at a version its checks accept, with its switch provider and its notice service
 * reachable, the user's agreement to its privacy statement (which the remote diagnosis entry asks
 * for) and the user's smart-notify consent switch set as the user left it.
 */
public final class ServiceAppHost {
    /**
     * The package the app talks to (ServicePackageUtil).
     */
    public static final String PACKAGE = "com.huawei.phoneservice";

    /**
     * The newest version the app's checks ask for (the USB-liquid notice's).
     */
    public static final long VERSION = 100103400L;

    private static final String AUTHORITY = "smart_provider";

    /**
     * This is the index of the first notice not yet printed. It is reset together with the notice
     * list.
     */
    private static int sPrinted;

    private ServiceAppHost() {
    }

    /**
     * Installs the service app with the user's consent switch on or off.
     *
     * @param app the app under the host
     * @param isConsent the user's smart-notify consent
     */
    public static void install(Application app, boolean isConsent) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = PACKAGE;
        appInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = AUTHORITY;
        provider.name = SmartProvider.class.getName();
        provider.packageName = PACKAGE;
        provider.applicationInfo = appInfo;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = appInfo;
        packageInfo.providers = new ProviderInfo[] {provider};
        // The version is kept as a long code, so the checks compare against VERSION.
        packageInfo.setLongVersionCode(VERSION);
        Shadows.shadowOf(app.getPackageManager()).installPackage(packageInfo);
        Robolectric.setupContentProvider(SmartProvider.class, AUTHORITY);
        // The provider's state is static, so it is cleared before each run's switches are set.
        SmartProvider.clear();
        SmartProvider.setState("smartremind", "RemindState", isConsent ? "1" : "0");
        // The privacy agreement is always on; only the smart-notify switch follows the argument.
        SmartProvider.setState("privicestate", "AgreePrivice", "1");
        // Clearing the notices without resetting sPrinted would make printNewNotices skip notices.
        PushNotificationService.getNotices().clear();
        sPrinted = 0;
        // The app must bind with an equal intent, the action under the package with the package
        // set, to receive the service's binder.
        Intent bind = new Intent(PACKAGE + ".connection.PushNotificationService").setPackage(PACKAGE);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PACKAGE, PushNotificationService.class.getName()),
                Robolectric.setupService(PushNotificationService.class).onBind(bind));
    }

    /**
     * Prints the notices the service app received since the last call.
     */
    public static void printNewNotices() {
        List<List<Object>> notices = PushNotificationService.getNotices();
        for (; sPrinted < notices.size(); sPrinted++) {
            List<Object> notice = notices.get(sPrinted);
            // In each notice, index 2 holds the fault and indexes 0 and 1 hold the two texts
            // printed after it.
            System.out.println("   service app notice: fault " + notice.get(2) + ": " + notice.get(0)
                    + " / " + notice.get(1));
        }
    }
}
