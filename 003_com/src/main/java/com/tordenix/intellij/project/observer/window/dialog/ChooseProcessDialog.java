package com.tordenix.intellij.project.observer.window.dialog;

import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.resource.InformationPromptResourceBundle;
import com.tordenix.commons.resource.InformationPromptResourceProperties;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.SshDaemonType;
import com.tordenix.commons.util.DownloadUtils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineWithProcess;
import com.tordenix.intellij.model.Process;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.project.observer.service.ObserverLocalServer;
import com.tordenix.intellij.project.observer.util.ConnectionUtil;
import com.tordenix.intellij.project.observer.window.tab.ObserverLogContent;
import com.tordenix.intellij.service.NotificationService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.HttpUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gradle.internal.impldep.javax.annotation.Nullable;
import org.jetbrains.annotations.NotNull;

public class ChooseProcessDialog extends DialogWrapper {

    private static Logger logger = LogManager.getLogger(ChooseProcessDialog.class);
    private JPanel container;
    private JLabel contentLabel;
    private JComboBox processCombo;
    private JLabel tips;
    private Project project;
    private Machine machine;
    private MachineWithProcess machineWithProcess;
    private HostSettings hostSettings;
    private ProgressIndicator indicator;

    private static final String CHECK_JAVA_CMD = "ps -ef | grep java";
    private static final String CHECK_AGENT_CMD = "ls /tmp/cdbg_java_agent.so && ls /tmp/cdbg_java_agent_internals.jar";
    private static final String EXTRACT_AGENT_CMD = "cd /tmp && tar -zxvf agent.tar.gz";
    private static final String GET_PROCESS_CWD_CMD = "ls -l /proc/%d | grep cwd";

    private static final String AGENT_SO_PARAM_PREFIX = "-agentpath:";
    private static final String AGENT_SO_PARAM_SUFFIX = "cdbg_java_agent.so";
    private static final String AGENT_SO_PARAM = "-agentpath:/tmp/cdbg_java_agent.so";

    private static final String AGENT_PATH = System.getProperty("user.home") + File.separator
            + ".cloud-toolkit"+File.separator+"agent.tar.gz";
    private static final String AGENT_REMOTE_ROOT = "/tmp";

    private static final String LATEST_VERSION = "LATEST_VERSION";
    private static final String AGENT_VERSION_URL = "https://agent-repo.example/agent/LATEST_VERSION";
    private static final String[] AGENT_UNSUPPORTED_KEYWORD = {
            "-Xdebug", "-X debug", "-Xrunjdwp", "-X runjdwp"
    };

    public ChooseProcessDialog(Project project, Machine machine) {
        super(project);
        this.project = project;
        this.machine = machine;
        $$$setupUI$$$();
        setOKButtonText("确认");
        setCancelButtonText("关闭");
        setTitle("选择进程");
        init();
        initData();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return container;
    }

    /**
     * 取消轮询任务
     */
    private void cancelProgress() {
        if (indicator != null) {
            indicator.cancel();
        }
    }

    @Override
    protected void doOKAction() {
        if (processCombo.getSelectedItem() == null) {
            ExceptionUtils.showErrorMessage("请先选择进程");
            return;
        }
        Process process = (Process)processCombo.getSelectedItem();
        for (String keyword : AGENT_UNSUPPORTED_KEYWORD) {
            if (process.getCommand().contains(keyword)) {
                ExceptionUtils.showErrorMessage("目前不支持该进程的观测，包含关键词 " + keyword);
                return;
            }
        }
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_CHOOSE_PROCESS);
        ProgressManager.getInstance().run(new Task.Backgroundable(project,"应用观测器启动中...", false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                ChooseProcessDialog.this.indicator = indicator;

                new Thread(() -> {
                    try {
                        for (int i = 0; i < 60; i++) {
                            //判断是否点击了取消按钮
                            boolean canceled = indicator.isCanceled();
                            if (canceled) {
                                return;
                            }
                            //判断是否获取到debuggee
                            if (ObserverLifecycleManager.getInstance().getCurrentDebuggee() != null) {
                                return;
                            }
                            Thread.sleep(1000);
                        }
                    }catch (Exception e) {}

                    if (ObserverLifecycleManager.getInstance().getCurrentDebuggee() == null) {
                        NotificationService.getInstance(ChooseProcessDialog.this.project).balloonError("应用观测器", "应用观测器启动失败，请稍后重试");
                    }
                }).start();
            }
        });

        machineWithProcess = new MachineWithProcess(machine, process);
        checkAgent();
        enrichProcess();
        super.doOKAction();

        if (machineWithProcess.process.command.equals(machineWithProcess.process.enrichCommand)) {
            ObserverLocalServer observerLocalServer = ApplicationManager.getApplication().getService(ObserverLocalServer.class);
            boolean active = observerLocalServer.waitUntilActive(10000);
            if (!active) {
                ExceptionUtils.showErrorMessage("应用观测器服务启动失败");
                cancelProgress();
                return;
            }
            IConnection connection = ConnectionUtil.makeConnectionWithRetry(machineWithProcess.hostSettings, 1813, 2);
            if (connection == null) {
                ExceptionUtils.showErrorMessage("远端机器连接失败");
                cancelProgress();
                return;
            }
            try {
                ObserverLifecycleManager.getInstance().getMachineService().addMachine(machineWithProcess);
                ApplicationManager.getApplication().invokeLater(
                        () -> UiUtils.activateContent(ObserverLogContent.class, project, "应用观测器"));
                ObserverLifecycleManager.getInstance().startFetchingDebuggees();
            } catch (Exception e) {
                logger.error(e);
            }
        } else {
            cancelProgress();
            ConfirmCommandDialog confirmCommandDialog = new ConfirmCommandDialog(project, new MachineWithProcess(machine, (Process)processCombo.getSelectedItem()));
            confirmCommandDialog.show();
        }

    }

    @Override
    public void doCancelAction() {
        super.doCancelAction();
        if (hostSettings != null) {
            ConnectionUtil.closeConnection(hostSettings);
        }
    }

    private void enrichProcess() {
        try {
            IConnection connection = ConnectionUtil.makeConnection(machineWithProcess.hostSettings);
            String result = connection.execute(String.format(GET_PROCESS_CWD_CMD, machineWithProcess.process.port));
            machineWithProcess.process.cwd = result.substring(result.indexOf("->") + 3).strip();
            //判断下命令中是否有agentpath，如果没有，就补充进去
            List<String> cmds = Arrays.asList(machineWithProcess.process.enrichCommand.split(" "));
            Optional<String> agentParam = cmds.stream().filter(cmd -> cmd.startsWith(AGENT_SO_PARAM_PREFIX) && cmd.endsWith(AGENT_SO_PARAM_SUFFIX))
                    .findFirst();
            if (!agentParam.isPresent()) {
                Integer idx = machineWithProcess.process.enrichCommand.indexOf(" ");
                machineWithProcess.process.enrichCommand = machineWithProcess.process.enrichCommand.substring(0, idx) + " " + AGENT_SO_PARAM + " "
                        + machineWithProcess.process.enrichCommand.substring(idx);
            }
        } catch (Exception e) {}
    }

    private void checkAgent() {
        try {
            ApplicationManager.getApplication().invokeLater(() -> {
                tips.setText("文件传输中...");
                tips.setVisible(true);
            });
            IConnection connection = ConnectionUtil.makeConnection(machineWithProcess.hostSettings);
            connection.execute(CHECK_AGENT_CMD);
        } catch (Exception e) {
            uploadAgent();
        }
        ApplicationManager.getApplication().invokeLater(() -> tips.setVisible(false));
    }

    private void uploadAgent() {
        try {
            File agentFile = new File(AGENT_PATH);
            if (!agentFile.isFile()) {
                String latestVersion = HttpUtils.get(AGENT_VERSION_URL);
                String[] splitLine = latestVersion.strip().split(" ");
                if (splitLine.length < 2) {
                    throw new Exception("AppObserver agent LATEST VERSION获取失败: " + latestVersion);
                }
                String filename = splitLine[0];
                String version =  splitLine[1].substring(4);
                DownloadUtils.saveUrl(AGENT_PATH,
                        AGENT_VERSION_URL.replace(LATEST_VERSION, filename), false);
            }
            IConnection connection = ConnectionUtil.makeConnection(machineWithProcess.hostSettings);
            connection.genericUpload(AGENT_PATH, AGENT_REMOTE_ROOT);
            connection.execute(EXTRACT_AGENT_CMD);
        } catch (Exception e) {
        }
    }

    private void initData() {
        contentLabel.setText(machine.host.getAddress() + "的机器上检测到多个Java进程，请选择要调试的进程");
        try {
            this.tips.setText("进程加载中...");
            this.tips.setVisible(true);
            Profile profile = machine.host.getProfile();
            if (profile == null) {
                ExceptionUtils.showErrorMessage(InformationPromptResourceBundle.getStringMessage(
                        InformationPromptResourceProperties.PROMPT_PROFILE_NOT_CONFIGURE));
                doCancelAction();
                return;
            }
            ExecutionUtils.invokeLater(() -> {
                try {
                    hostSettings = SshUtils.getHostSettingsFromHost(machine.host);
                    machine.hostSettings = hostSettings;
                    IConnection connection = ConnectionUtil.makeConnection(hostSettings);
                    if (SshDaemonType.isSupport(connection.getServerVersion())) {
                        ExceptionUtils.showErrorMessage("目前不支持Windows系统");
                        doCancelAction();
                        return;
                    }
                    String originResult = connection.execute(CHECK_JAVA_CMD);
                    String[] splitResult = originResult.split("\n");
                    Arrays.stream(splitResult).forEach(line -> {
                        Process process = new Process(line);
                        if (process.port > 0 && process.getCommandType().endsWith("java")) {
                            processCombo.addItem(process);
                        }
                    });
                    this.tips.setVisible(false);
                } catch (ConnectTimeoutException ex) {
                    ExceptionUtils.showErrorMessage("连接超时");
                    doCancelAction();
                } catch (Exception e) {
                    String msg = e.getMessage();
                    if (msg != null && msg.contains("Exhausted available authentication methods")) {
                        ExceptionUtils.showErrorMessage("用户名或密码错误");
                    } else if (msg != null && msg.contains("Unable to reach a settlement")) {
                        ExceptionUtils.showErrorMessage("连接失败，请修改 SSH 库后重试");
                    } else {
                        ExceptionUtils.showErrorMessage("连接失败：" + msg);
                    }
                    doCancelAction();
                }
            });
        } catch (Exception e) {
        }
    }



    private void createUIComponents() {
        processCombo = new CustomComboBox<Process>(Process::getShowMessage);
        tips = new JLabel();
        this.tips.setVisible(false);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        final JPanel panel1 = new JPanel();
        this.container = panel1;
        panel1.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.setPreferredSize(new Dimension(-1, -1));
        final JLabel label1 = new JLabel();
        this.contentLabel = label1;
        label1.setText("Label");
        panel1.add(label1,
                   new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                       GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_NORTH, GridConstraints.FILL_HORIZONTAL,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                               GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0,
                                               false));
        final JLabel label2 = new JLabel();
        label2.setText("进程");
        panel2.add(
                label2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                            GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        panel2.add(this.processCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL,
                                                          GridConstraints.SIZEPOLICY_CAN_GROW,
                                                          GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label3 = this.tips;
        label3.setText("进程加载中...");
        panel1.add(label3,
                   new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                       GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        final JLabel label4 = new JLabel();
        label4.setText("提示：请确认代码版本与应用部署版本的一致性");
        panel1.add(label4,
                   new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                       GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }

}
