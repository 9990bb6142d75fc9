/*
 * Runs on each project opening to apply saved plugin settings and first-run behaviour. It restores
 * the SSH library and connect timeout from storage, sets debug mode and the IDE log view from the
 * region settings, and shows the guide dialog once per installation. For projects where the
 * remote-run plugin is enabled it either sets a UTF-8 SSH terminal charset or offers to. It then
 * instantiates the project's ConsoleOutputUploader, copies the Docker SDK choice into
 * GlobalConfigs, and records a statistic when five or more projects are open; per-project
 * first-run state lives in TipsStore, keyed by base path.
 */
package com.tordenix.intellij.startup;

import com.tordenix.commons.cloudnative.model.DockerModel;
import com.tordenix.commons.ssh.SshLibrary;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.commons.util.ConnectTimeUtils;
import com.tordenix.commons.util.DebugUtils;
import com.tordenix.commons.util.RegionModel;
import com.tordenix.commons.util.settings.GlobalConfigs;
import com.tordenix.intellij.config.DockerStore;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.config.TipsStore;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.config.TipsModel;
import com.tordenix.intellij.service.sls.ConsoleOutputUploader;
import com.tordenix.intellij.ui.TipsDialog;
import com.tordenix.intellij.util.LogUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StorageUtils;
import com.tordenix.intellij.util.UltimateUtils;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.ui.UIUtil;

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

    @Override
    public void runActivity(@NotNull Project project) {
        // 初始化ssh library
        StorageUtils.getValue("DEFAULT_SSH_LIBRARY").ifPresent(s -> {
            try {
                // An unknown stored name throws IllegalArgumentException and is ignored, leaving
                // the current SSH library in place.
                SshLibrary library = SshLibrary.valueOf(s);
                SshUtils.setCurrentSshLibrary(library);
            } catch (IllegalArgumentException ignored) {
            }
        });

        // 初始化ssh timeout
        StorageUtils.getValue("DEFAULT_CONNECT_TIMEOUT").ifPresent(s -> {
            try {
                int timeout = Integer.valueOf(s);
                // Zero, negative or unparsable values fall back to 20000 (NumberFormatException is
                // an IllegalArgumentException); for example "0" and "abc" both give 20000, while
                // "5000" gives 5000.
                if (timeout <= 0) {
                    ConnectTimeUtils.setConnectTimeout(20000);
                } else {
                    ConnectTimeUtils.setConnectTimeout(timeout);
                }
            } catch (IllegalArgumentException ignored) {
                ConnectTimeUtils.setConnectTimeout(20000);
            }
        });

        RegionStore regionStore = ServiceManager.getService(RegionStore.class);
        RegionModel regionModel = regionStore.getModel();

        DebugUtils.setIsDebug(regionModel.isDebug());

        // The log view follows the debug flag on every project opening, so a changed debug setting
        // shows up the next time a project opens.
        if (DebugUtils.isDebug()) {
            LogUtils.showIdeaLogView(project);
        } else {
            LogUtils.hideIdeaLogView(project);
        }

        // 插件首次启动时显示引导文档窗口
        if (isGlobalStartUp()) {
            logger.info("open the project after the first installation cloud toolkit");
            TipsDialog dialog = new TipsDialog();
            Toolkit kit = Toolkit.getDefaultToolkit();
            int windowWidth = dialog.getWidth();
            int windowHeight = dialog.getHeight();
            int screenWidth = kit.getScreenSize().width;
            int screenHeight = kit.getScreenSize().height;
            dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
            dialog.pack();
            // Centring relative to null places the dialog in the middle of the screen, using the
            // size fixed by pack just before.
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }

        // When the store reports FIRST for this base path the charset is set without asking; any
        // other status leads to a check and, if needed, a prompt.
        if (isStartUp(projectFlag(project)) == TipsModel.Retry.FIRST) {
            if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.remote-run")) {
                // 设置ssh终端字符集为utf-8
                logger.info(String.format("set [%s] ssh terminal charset to utf-8", project.toString()));
                UltimateUtils.setCharsetToUTF8(project);
            }
        } else {
            // 校验ssh终端字符集
            if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.remote-run")) {
                if (!"UTF-8".equals(UltimateUtils.getCharset(project).name().toUpperCase())) {
                    // The prompt runs on the UI thread; the status becomes SECOND only when the
                    // user accepts, so a declined prompt appears again on the next opening while
                    // the charset is still not UTF-8.
                    UIUtil.invokeLaterIfNeeded(() -> {
                        String message = "Current project SSH Terminal Charset is not UTF-8,\n" +
                                "if you need change,please type OK.";
                        if (Messages.showOkCancelDialog(project, message, "SSH Terminal Charset", "OK",
                                "Cancel", Messages.getWarningIcon()) == Messages.OK) {
                            UltimateUtils.setCharsetToUTF8(project);
                            updateStartUpStatus(projectFlag(project), TipsModel.Retry.SECOND);
                        }
                    });
                }
            }
        }
        // The returned instance is not needed: requesting the project service constructs it on
        // first use, and its constructor starts the console-polling thread.
        ServiceManager.getService(project, ConsoleOutputUploader.class);
        DockerStore dockerStore = ServiceManager.getService(DockerStore.class);
        DockerModel dockerModel = dockerStore.getModel();
        // Without a saved Docker model the global flag keeps its current value.
        if (dockerModel != null) {
            GlobalConfigs.UseNewDockerSdk.setValue(dockerModel.isUseNewDockerSdk());
        }

        int count = ProjectManager.getInstance().getOpenProjects().length;
        // Counts every open project in the IDE, including the one being opened.
        if (count >= 5) {
            PluginUtils.stat(RDataModel.RecordPoint.Project_Num_2);
        }
    }

    /**
     * Reads the installation-wide first-start flag and clears it in one step synchronized on this
     * activity, so among calls on this instance only the first sees true.
     */
    private synchronized boolean isGlobalStartUp() {
        TipsStore tipsStore = ServiceManager.getService(TipsStore.class);
        Boolean globalFirstStartUp = tipsStore.getModel().getGlobalFirstStartUp();
        tipsStore.getModel().setGlobalFirstStartUp(false);
        return globalFirstStartUp;
    }

    private TipsModel.Retry isStartUp(String projectName) {
        TipsStore tipsStore = ServiceManager.getService(TipsStore.class);
        return tipsStore.getModel().getStartUp(projectName);
    }

    private void updateStartUpStatus(String projectName, TipsModel.Retry retry) {
        TipsStore tipsStore = ServiceManager.getService(TipsStore.class);
        tipsStore.getModel().setStartUp(projectName, retry);
    }

    private String projectFlag(Project project) {
        // The base path serves as the per-project key in TipsStore, so projects opened from the
        // same path share one status.
        return project.getBasePath();
    }


    private static String getMacAddress() throws SocketException, UnknownHostException {
        InetAddress inetAddress = InetAddress.getLocalHost();
        byte[] mac = NetworkInterface.getByInetAddress(inetAddress).getHardwareAddress();
        // 下面代码是把mac地址拼装成String
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mac.length; i++) {
            if (i != 0) {
                sb.append("-");
            }
            // mac[i] & 0xFF 是为了把byte转化为正整数
            int temp = mac[i] & 0xff;
            String str = Integer.toHexString(temp);
            if (str.length() == 1) {
                sb.append(0 + str);
            } else {
                sb.append(str);
            }
        }
        // 把字符串所有小写字母改为大写成为正规的mac地址并返回
        return sb.toString().toUpperCase();
    }
}
