package com.huawei.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the vendor framework's SettingsEx: hands on to the framework's Settings.
 */
public class SettingsEx {
    private SettingsEx() {
    }

    /**
     * Per-user system settings.
     */
    public static final class System {
        private System() {
        }

        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return Settings.System.getIntForUser(resolver, name, def, userId);
        }

        public static boolean putIntForUser(ContentResolver resolver, String name, int value, int userId) {
            return Settings.System.putIntForUser(resolver, name, value, userId);
        }
    }

    /**
     * Global settings whose names the framework hides.
     */
    public static final class Global {
        private Global() {
        }

        public static String getZen_Mode() {
            return Settings.Global.ZEN_MODE;
        }

        public static int getZenModeOff() {
            return Settings.Global.ZEN_MODE_OFF;
        }
    }
}
