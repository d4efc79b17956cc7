/*
 * Names shared by the plugin code: the plugin folder, the intent extra keys used to mark and
 * restore plugin starts, and the host package and stub components.
 */
package com.huawei.hwdetectrepair.pluginmanager.constant;

public class PluginConstants {
    public static final String PLUGIN_DIR = "plugin";
    public static final String FIELD_PLUGIN = "is_plugin";
    public static final String FIELD_ORIGINAL_INTENT = "original";
    public static final String PACKAGE_NAME = "com.huawei.hwdetectrepair";
    public static final String STUB_ACTIVITY = "com.huawei.hwdetectrepair.activity.StubActivity";
    public static final String STUB_SERVICE = "com.huawei.hwdetectrepair.activity.StubService";

    private PluginConstants() {
    }
}
