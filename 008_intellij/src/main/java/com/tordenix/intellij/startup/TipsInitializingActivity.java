/*
 * Runs on every project open. It copies the debug flag from the stored region model and shows or
 * hides the plugin log view to match. It then reads TipsStore flags to show a centered tips dialog
 * once globally and to set a UTF-8 SSH terminal charset once per project, and finally starts
 * Arthas initialization as a background task. Per-project flags are keyed by projectFlag, which
 * joins this machine's MAC address with the project base path, so the same path opened on another
 * machine counts as a fresh start.
 */
package com.tordenix.intellij.startup;

import com.tordenix.commons.log.ILogLog4jAdapter;
import com.tordenix.commons.util.ArthasUtils;
import com.tordenix.commons.util.DebugUtils;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.config.TipsStore;
import com.tordenix.intellij.ui.TipsDialog;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.LogUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.UltimateUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupActivity;

import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class TipsInitializingActivity implements StartupActivity {
    private static Logger logger = LogManager.getLogger(TipsInitializingActivity.class);

    /**
     * DebugUtils is set before the log view check below reads it, so the view follows the region
     * model's debug setting on each project open.
     */
    @Override
    public void runActivity(@NotNull Project project) {
        RegionStore regionStore = ServiceManager.getService(RegionStore.class);
        RegionModel regionModel = regionStore.getModel();
        DebugUtils.setIsDebug(regionModel.isDebug());
        //设置idea plugin log view是否显示
        if (DebugUtils.isDebug()) {
            LogUtils.showIdeaLogView(project);
        } else {
            LogUtils.hideIdeaLogView(project);
        }
        if (isGlobalStartUp()) {
            logger.info("open the project after the first installation cloud toolkit");
            TipsDialog dialog = new TipsDialog();
            Toolkit kit = Toolkit.getDefaultToolkit();
            int windowWidth = dialog.getWidth();
            int windowHeight = dialog.getHeight();
            int screenWidth = kit.getScreenSize().width;
            int screenHeight = kit.getScreenSize().height;
            // pack sizes the dialog to its preferred size before setLocationRelativeTo(null)
            // centers it on the screen, so the final position uses the packed size.
            dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
            // Clearing the global flag in the TipsStore model after the dialog is shown makes
            // isGlobalStartUp return false for later opens that read the same model.
            updateGlobalStartUpStatus();
        }
        // projectFlag is computed here and again below; if the network lookup fails it throws a
        // RuntimeException, which ends runActivity before the Arthas task is started.
        if (isStartUp(projectFlag(project))) {
            if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.remote-run")) {
                logger.info(String.format("set [%s] ssh terminal charset to utf-8", project.toString()));
                UltimateUtils.setCharsetToUTF8(project);
            }
            updateStartUpStatus(projectFlag(project));
        }
        // Any exception from Arthas initialization is caught and logged as a warning inside the
        // background task, so it does not reach the startup activity.
        ExecutionUtils.runInBackground(project, "init arthas", false, true, "", () -> {
            try {
                ArthasUtils.initLatestArthas(new ILogLog4jAdapter(logger));
            } catch (Exception e) {
                logger.warn("init arthas failed", e);
            }
        });
    }

    private boolean isGlobalStartUp() {
        return ServiceManager.getService(TipsStore.class).getModel().getGlobalFirstStartUp();
    }

    private void updateGlobalStartUpStatus() {
        ServiceManager.getService(TipsStore.class).getModel().setGlobalFirstStartUp(false);
    }

    private boolean isStartUp(String projectName) {
        return ServiceManager.getService(TipsStore.class).getModel().getFirstStartUp(projectName);
    }

    private void updateStartUpStatus(String projectName) {
        ServiceManager.getService(TipsStore.class).getModel().setFirstStartUp(projectName, false);
    }

    /**
     * Builds the per-project key, such as "00-1A-2B-3C-4D-5E-/home/u/app" for that MAC and base
     * path; checked network exceptions are logged and rethrown unchecked.
     */
    private String projectFlag(Project project) {
        try {
            return getMacAddress() + "-" + project.getBasePath();
        } catch (SocketException | UnknownHostException e) {
            logger.error(e);
            throw new RuntimeException("get project flag error");
        }
    }

    //Code gets the mac address
    private static String getMacAddress() throws SocketException, UnknownHostException {
        // Finds the interface bound to the local host address and formats its hardware address as
        // dash-separated, upper-case hex pairs.
        InetAddress inetAddress = InetAddress.getLocalHost();
        byte[] mac = NetworkInterface.getByInetAddress(inetAddress).getHardwareAddress();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mac.length; i++) {
            if (i != 0) {
                sb.append("-");
            }
            int temp = mac[i] & 0xff;
            String s = Integer.toHexString(temp);
            // Each byte is masked to 0..255 and a single hex digit gets a leading zero; byte 0x0A
            // gives "a", then "0a", which is upper-cased later to "0A".
            sb.append(s.length() == 1 ? 0 + s : s);

        }
        return sb.toString().toUpperCase();
    }
}
