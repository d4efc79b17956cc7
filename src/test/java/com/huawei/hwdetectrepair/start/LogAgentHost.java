package com.huawei.hwdetectrepair.start;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.huawei.lcagent.db.EventInfoFlowContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * Host part: the phone's log agent (a system app) with its event flow provider
 * (stubs/com/huawei/lcagent/db), which the app's fault event queries (ObtainEvent) ask.
 */
public final class LogAgentHost {
    private static final String PACKAGE = "com.huawei.lcagent";

    private LogAgentHost() {
    }

    /**
     * Installs the log agent as a system app and registers its provider, holding no events yet.
     *
     * @param app the app under the host
     */
    public static void install(Application app) {
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = PACKAGE;
        // The flag makes the agent a system app.
        appInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        ProviderInfo provider = new ProviderInfo();
        provider.authority = EventInfoFlowContentProvider.AUTHORITY;
        provider.name = EventInfoFlowContentProvider.class.getName();
        provider.packageName = PACKAGE;
        provider.applicationInfo = appInfo;
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.applicationInfo = appInfo;
        packageInfo.providers = new ProviderInfo[] {provider};
        Shadows.shadowOf(app.getPackageManager()).installPackage(packageInfo);
        // The provider is created, then a delete with no selection empties whatever it holds.
        // Every install therefore starts with no events.
        Robolectric.setupContentProvider(EventInfoFlowContentProvider.class, EventInfoFlowContentProvider.AUTHORITY)
            .delete(null, null, null);
    }
}
