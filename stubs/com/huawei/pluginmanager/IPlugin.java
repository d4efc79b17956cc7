package com.huawei.pluginmanager;

/**
 * Stand-in for the plugin manager's marker of a class that the diagnosis service app loads from
 * a plugin package (diagnosis/pluginsdk BaseTask). It has no members.
 */
public interface IPlugin {
}
