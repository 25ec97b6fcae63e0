// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the registry of the host's plug-ins.
package com.syverio.client.api;

import app.plugin.PluginLifecycle;

public class PluginRegistry {
    private static PluginLifecycle lifecyclePlugin;

    /** Null until the host registers a lifecycle plug-in. */
    public static PluginLifecycle getLifecyclePlugin() {
        return lifecyclePlugin;
    }

    public static void setLifecyclePlugin(PluginLifecycle plugin) {
        lifecyclePlugin = plugin;
    }
}
