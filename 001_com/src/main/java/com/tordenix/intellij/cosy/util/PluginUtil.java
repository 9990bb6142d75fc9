/*
 * Checks whether optional IDE plugins are present by looking up their descriptors. The markdown
 * and database checks only need the plugin to be installed, while the tasks check also requires it
 * to be enabled.
 */
package com.tordenix.intellij.cosy.util;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;

public class PluginUtil {
    public static boolean markdownSupported() {
        return PluginManagerCore.getPlugin(PluginId.getId("org.intellij.plugins.markdown")) != null;
    }

    public static boolean databaseSupported() {
        return PluginManagerCore.getPlugin(PluginId.getId("com.intellij.database")) != null;
    }

    public static boolean tasksSupported() {
        IdeaPluginDescriptor pluginDescriptor = PluginManagerCore.getPlugin(PluginId.getId("com.intellij.tasks"));
        return pluginDescriptor != null && pluginDescriptor.isEnabled();
    }

}
