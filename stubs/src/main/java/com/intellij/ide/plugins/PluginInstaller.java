// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls, and the host's uninstall.
package com.intellij.ide.plugins;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.standin.ApplicationImpl;
import com.intellij.standin.PluginXml;

import org.w3c.dom.Element;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Installs and uninstalls plugins; the state listeners are told of each. The host installs none. */
public final class PluginInstaller {
    private static final Logger LOG = Logger.getInstance(PluginInstaller.class);
    private static final List<PluginStateListener> LISTENERS = new CopyOnWriteArrayList<>();

    private PluginInstaller() {
    }

    public static void addStateListener(PluginStateListener listener) {
        LISTENERS.add(listener);
    }

    /**
     * The host's uninstall of a loaded plugin (not a bundled one): the listeners are told; its classes stay loaded
     * until the host ends, and the host removes no files (the plugin is on its classpath). False for an unknown or
     * bundled plugin.
     */
    public static boolean uninstall(PluginId id) {
        IdeaPluginDescriptor descriptor = PluginManagerCore.getPlugin(id);
        for (Element bundled : ApplicationImpl.start().plugins().sections("bundled-plugins")) {
            for (Element p : PluginXml.children(bundled, "plugin")) {
                if (id.getIdString().equals(p.getAttribute("id"))) descriptor = null;
            }
        }
        if (descriptor == null) {
            LOG.warn("no uninstallable plugin " + id);
            return false;
        }
        for (PluginStateListener listener : LISTENERS) listener.uninstall(descriptor);
        LOG.info("plugin " + id + " uninstalled: it stays loaded until the host ends");
        return true;
    }
}
