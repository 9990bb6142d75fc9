/*
 * Runs when each project opens to apply stored plugin settings and check the SSH terminal charset.
 * It loads the saved SSH library and connect timeout, sets debug mode from the region store, and
 * shows or hides the log view to match. If the remote run plugin is enabled, it sets the project's
 * SSH terminal charset to UTF-8 when the start status stored for the project's base path is FIRST.
 * Otherwise it asks the user before changing a charset that is not UTF-8. It also creates the
 * project's ConsoleOutputUploader service, copies the Docker SDK choice into global config, and
 * records a stat event when three or more projects are open.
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
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.TipsModel;
import com.tordenix.intellij.service.sls.ConsoleOutputUploader;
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

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 *
 * @description 用于启动插件后的一些提示信息展示
 */
public class TipsInitializingActivity implements StartupActivity {

    private static Logger logger = LogManager.getLogger(TipsInitializingActivity.class);

    @Override
    public void runActivity(@NotNull Project project) {
        // An absent value changes nothing. An unknown library name makes valueOf throw
        // IllegalArgumentException, which is ignored, so the current library stays in use.
        StorageUtils.getValue("DEFAULT_SSH_LIBRARY").ifPresent(s -> {
            try {
                SshLibrary library = SshLibrary.valueOf(s);
                SshUtils.setCurrentSshLibrary(library);
            } catch (IllegalArgumentException ignored) {
            }
        });

        StorageUtils.getValue("DEFAULT_CONNECT_TIMEOUT").ifPresent(s -> {
            try {
                // Integer.valueOf throws NumberFormatException, a subclass of
                // IllegalArgumentException, so non-numeric text also falls back to 20000. For
                // example, "3000" sets 3000, while "-5", "0" and "abc" each set 20000.
                int timeout = Integer.valueOf(s);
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
        // Must run before the isDebug check below, which reads the value just set.
        DebugUtils.setIsDebug(regionModel.isDebug());

        if (DebugUtils.isDebug()) {
            LogUtils.showIdeaLogView(project);
        } else {
            LogUtils.hideIdeaLogView(project);
        }

        // 兼容中文乱码问题，区分首先次启动和重启
        if (isStartUp(projectFlag(project)) == TipsModel.Retry.FIRST) {
            if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.remoteRun")) {
                logger.info(String.format("set [%s] ssh terminal charset to utf-8", project.toString()));
                UltimateUtils.setCharsetToUTF8(project);
            }
        } else {
            // The charset name is upper-cased before comparing, so "utf-8" counts as UTF-8 and
            // raises no prompt.
            if (PluginUtils.pluginIsInstalledAndEnabledById("org.jetbrains.plugins.remoteRun")
                    && !"UTF-8".equals(UltimateUtils.getCharset(project).name().toUpperCase())) {
                // The dialog is shown through invokeLaterIfNeeded, so it runs on the UI thread
                // even when this startup activity does not.
                UIUtil.invokeLaterIfNeeded(() -> {
                    final String message = "Current project SSH Terminal Charset is not UTF-8,\n" +
                            "if you need change,please type OK.";
                    int ok = Messages.showOkCancelDialog(project, message, "SSH Terminal Charset",
                            "OK", "Cancel", Messages.getWarningIcon());
                    // Zero is the return value for the OK button; only then is the charset changed
                    // and the project's status stored as SECOND.
                    if (ok == 0) {
                        UltimateUtils.setCharsetToUTF8(project);
                        updateStartUpStatus(projectFlag(project), TipsModel.Retry.SECOND);
                    }
                });
            }
        }

        // 初始化console output uploader
        ServiceManager.getService(project, ConsoleOutputUploader.class);

        DockerStore dockerStore = ServiceManager.getService(DockerStore.class);
        DockerModel dockerModel = dockerStore.getModel();
        // A missing Docker model leaves the global flag at its current value.
        if (dockerModel != null) {
            GlobalConfigs.UseNewDockerSdk.setValue(dockerModel.isUseNewDockerSdk());
        }

        // Counts every project open in the IDE, this one included.
        int openProjectsCount = ProjectManager.getInstance().getOpenProjects().length;
        if (openProjectsCount >= 3) {
            PluginUtils.stat(EventTypeEnum.Project_Num_2);
        }
    }

    // 仅插件第一次启动
    private synchronized boolean isGlobalStartUp() {
        // Reads the global flag and clears it in one synchronized call, so two concurrent calls on
        // this instance cannot both see the original value.
        TipsStore tipsStore = ServiceManager.getService(TipsStore.class);
        Boolean globalFirstStartUp = tipsStore.getModel().getGlobalFirstStartUp();

        tipsStore.getModel().setGlobalFirstStartUp(false);

        return globalFirstStartUp;
    }

    // 针对每个项目，是否是第一次启动
    private TipsModel.Retry isStartUp(String projectName) {
        TipsStore tipsStore = ServiceManager.getService(TipsStore.class);
        return tipsStore.getModel().getStartUp(projectName);
    }

    private void updateStartUpStatus(String projectName, TipsModel.Retry retry) {
        TipsStore tipsStore = ServiceManager.getService(TipsStore.class);
        tipsStore.getModel().setStartUp(projectName, retry);
    }

    private String projectFlag(Project project) {
        return project.getBasePath();
    }

    /**
     * Builds the local host's hardware address as upper-case hex pairs joined by hyphens. For
     * example, bytes 10 and -1 give "0A-FF".
     */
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
            int temp = mac[i] & 0xFF;
            // Bytes below 16 give a single hex digit, so a leading zero is added. For example, 10
            // becomes "a" and then "0a".
            String str = Integer.toHexString(temp);
            if (str.length() == 1) {
                sb.append("0" + str);
            } else {
                sb.append(str);
            }
        }

        // 把字符串所有小写字母改为大写成为正规的mac地址并返回
        return sb.toString().toUpperCase();
    }
}
