// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.plugins;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

/** The plugin manager's page. */
public final class PluginManagerMain {
    private static final Logger LOG = Logger.getInstance(PluginManagerMain.class);

    private PluginManagerMain() {
    }

    /** Tells that plugins were updated and take effect after a restart (the host logs it). */
    public static void notifyPluginsUpdated(Project project) {
        LOG.info("plugins updated: restart to apply the changes");
    }
}
