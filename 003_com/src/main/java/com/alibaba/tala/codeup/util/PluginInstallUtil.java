/*
 * Downloads a plugin update archive to a fixed file under the user's home. It then queues IDE
 * startup actions that replace the installed plugin with that archive. installFromPluginInfo
 * reports the outcome as a boolean instead of throwing.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.entity.PluginInfo;
import com.alibaba.tala.codeup.model.entity.PluginUpdateInfo;
import com.intellij.ide.startup.StartupActionScriptManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;

import java.io.File;
import java.net.URL;

/**
 * 插件安装
 *
 */
public class PluginInstallUtil {

    private final static Logger logger = Logger.getInstance(PluginInstallUtil.class);

    public final static File TEMP_PLUGIN = new File(
            System.getProperty("user.home")
            + File.separator
            + ".tala"
            + File.separator
            + "tala_plugin.zip"
    );

    /**
     * 插件安装跟新
     *
     * @param pluginUpdateInfo
     * @return
     */
    public static boolean installFromPluginInfo(PluginUpdateInfo pluginUpdateInfo) {

        PluginInfo pluginInfo = pluginUpdateInfo.getPluginInfo();

        try {

            if (pluginInfo == null) {
                return false;
            }

            boolean addInstallScript = true;

            // Checked before the download, which creates the file; a file already present means
            // the commands were queued earlier, so a repeat call refreshes the archive without
            // queuing them twice.
            if (TEMP_PLUGIN.exists()) {
                addInstallScript = false;
            }

            IOUtil.copyURLToFile(new URL(pluginUpdateInfo.getDownloadUrl()), TEMP_PLUGIN);

            if (addInstallScript) {
                // On the next IDE start these run in order: delete the current plugin's file,
                // unzip the archive into the plugins directory, then delete the archive.
                StartupActionScriptManager.addActionCommand(new StartupActionScriptManager.DeleteCommand(pluginInfo.getFile()));
                StartupActionScriptManager.addActionCommand(new StartupActionScriptManager.UnzipCommand(TEMP_PLUGIN, new File(PathManager.getPluginsPath())));
                StartupActionScriptManager.addActionCommand(new StartupActionScriptManager.DeleteCommand(TEMP_PLUGIN));
            }

            return true;

        } catch (Exception e) {
            logger.warn("installFromPluginInfo error", e);
            // A failed download or a bad url returns false before any command is queued.
            return false;
        }
    }

}
