/*
 * Reacts to install and uninstall events only when they concern this plugin. Install restarts the
 * local Cosy process and re-initialises QoderApplication. Uninstall removes the installed binaries
 * from the Cosy home directory and stops the process. Both run the heavy work through
 * ThreadUtil.execute, off the calling thread.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.QoderApplication;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.BinaryUninstaller;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.util.ApplicationUtil;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginStateListener;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;

import org.jetbrains.annotations.NotNull;

/**
 * plugin state listener
 *
 */
public class CosyPluginStateListener implements PluginStateListener {

    private static final Logger log = Logger.getInstance(CosyPluginStateListener.class);

    /**
     * trigger after plugin install
     *
     * @param ideaPluginDescriptor IDEA plugin descriptor
     */
    @Override
    public void install(@NotNull IdeaPluginDescriptor ideaPluginDescriptor) {
        // Plugin state events arrive for every plugin, so anything whose id differs from
        // Constants.PLUGIN_ID is ignored.
        if (Constants.PLUGIN_ID.equals(ideaPluginDescriptor.getPluginId().getIdString())) {
            log.info("trigger install");
            // The running process is killed before init, so initialisation does not meet a process
            // left over from an earlier install.
            ThreadUtil.execute(() -> {
                ApplicationUtil.killCosyProcess();
                QoderApplication.init();
            });
        }
    }

    /**
     * trigger after plugin uninstall
     *
     * @param ideaPluginDescriptor IDEA plugin descriptor
     */
    @Override
    public void uninstall(@NotNull IdeaPluginDescriptor ideaPluginDescriptor) {
        if (Constants.PLUGIN_ID.equals(ideaPluginDescriptor.getPluginId().getIdString())) {
            log.info("trigger uninstall");
            // The home directory is resolved and checked on the calling thread; if it is missing,
            // nothing is uninstalled and no process is killed.
            File homeDir = CosyConfig.getHomeDirectory().toFile();
            if (!homeDir.exists()) {
                log.warn("Cannot find cosy home directory.");
                return;
            }
            // Binaries are removed first and the process killed afterwards, both on the same
            // background task in that order.
            ThreadUtil.execute(() -> {
                BinaryUninstaller.uninstall(homeDir);
                ApplicationUtil.killCosyProcess();
            });
        }
    }
}
