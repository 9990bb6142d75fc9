/*
 * Shows an editable shell command that restarts a remote process with the observer agent and, once
 * confirmed, runs it and starts observation. The constructor builds the components, stores the
 * MachineWithProcess, and then fills the text area from it. Confirming closes the dialog and
 * queues a background task whose watcher thread polls for a current debuggee. The calling thread
 * then waits for the local server, checks a connection, sends the command over SSH, registers the
 * machine and starts fetching debuggees. When the server or connection check or the
 * send-and-register steps fail, the task's indicator is cancelled through the shared field so the
 * watcher stops.
 */
package com.tordenix.intellij.project.observer.window.dialog;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.MachineWithProcess;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.project.observer.service.ObserverLocalServer;
import com.tordenix.intellij.project.observer.util.ConnectionUtil;
import com.tordenix.intellij.project.observer.window.tab.ObserverLogContent;
import com.tordenix.intellij.service.NotificationService;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.UiUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.gradle.internal.impldep.javax.annotation.Nullable;
import org.jetbrains.annotations.NotNull;

public class ConfirmCommandDialog extends DialogWrapper {
    private static Logger logger = LogManager.getLogger(ConfirmCommandDialog.class);

    private JPanel container;
    private JTextArea commandArea;
    private JLabel tips;
    private JScrollPane scrollPanel;
    private JLabel hint;
    private Project project;
    private MachineWithProcess machineWithProcess;

    /**
     * Indicator of the queued background task; written from the task's run method and read by
     * cancelProgress, so it stays null until that task has started.
     */
    private ProgressIndicator indicator;

    public ConfirmCommandDialog(Project project, MachineWithProcess targetMachine) {
        super(project);
        $$$setupUI$$$();
        setOKButtonText("确认");
        setCancelButtonText("关闭");
        setTitle("确认命令");
        // init() runs before project and machineWithProcess are assigned; this works because
        // createCenterPanel only returns the already built container.
        init();

        this.project = project;
        this.machineWithProcess = targetMachine;

        // initData reads machineWithProcess, so it must come after the assignment above.
        initData();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return container;
    }

    /**
     * Does nothing until the background task has stored its indicator; otherwise cancelling makes
     * the watcher thread return at its next check without showing the failure balloon.
     */
    private void cancelProgress() {
        if (indicator != null) {
            indicator.cancel();
        }
    }

    @Override
    protected void doOKAction() {
        super.doOKAction();
        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_RESTART_APP);
        new Task.Backgroundable(project, "应用观测器启动中...", false) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                ConfirmCommandDialog.this.indicator = indicator;
                // The watcher checks once per second for up to 60 rounds, about a minute, and
                // stops early on cancel or once a current debuggee exists; an interruption lands
                // in the empty catch and falls through to the final check.
                new Thread(() -> {
                    try {
                        for (int i = 0; i < 60; i++) {
                            if (indicator.isCanceled()) {
                                return;
                            }
                            if (ObserverLifecycleManager.getInstance().getCurrentDebuggee() != null) {
                                return;
                            }
                            Thread.sleep(1000);
                        }
                    } catch (Exception ignore) {
                    }
                    // Reached only after the rounds run out or an exception; the balloon appears
                    // only if no debuggee showed up by then.
                    if (ObserverLifecycleManager.getInstance().getCurrentDebuggee() == null) {
                        NotificationService.getInstance(ConfirmCommandDialog.this.project).balloonError("应用观测器", "应用观测器启动失败，请稍后重试");
                    }
                }).start();
            }
        }.queue();

        // Blocks the calling thread until the local server reports active or the 10000 limit
        // passes.
        boolean serverIsActive = ApplicationManager.getApplication().getService(ObserverLocalServer.class).waitUntilActive(10000);
        if (!serverIsActive) {
            ExceptionUtils.showErrorMessage("应用观测器服务启动失败");
            cancelProgress();
            return;
        }
        // This connection is only tested for null; a null result after the retries aborts start-up
        // before any SSH command is sent.
        IConnection connection = ConnectionUtil.makeConnectionWithRetry(machineWithProcess.hostSettings, 1813, 2);
        if (connection == null) {
            ExceptionUtils.showErrorMessage("远端机器连接失败");
            cancelProgress();
            return;
        }
        try {
            IConnection sshConnection = ConnectionUtil.makeConnection(machineWithProcess.hostSettings);
            String cmd = commandArea.getText();
            // The command is sent only when enrichCommand differs from command; otherwise nothing
            // runs remotely but the machine is still registered. Newlines and tabs become spaces
            // and runs of spaces collapse, so "cd /a;\n  nohup x &\n" is sent as "cd /a; nohup x &
            // ".
            if (!machineWithProcess.process.command.equals(machineWithProcess.process.enrichCommand)) {
                sshConnection.executeAsync(cmd.replaceAll("\n", " ").replaceAll("\t", " ").replaceAll(" {2,}", " "), ILog.LOG4J);
            }
            ObserverLifecycleManager.getInstance().getMachineService().addMachine(machineWithProcess);
            // Activating the log tab touches the UI, so it is deferred to the event thread.
            ApplicationManager.getApplication()
                .invokeLater(() -> UiUtils.activateContent(ObserverLogContent.class, project, "应用观测器"));
            ObserverLifecycleManager.getInstance().startFetchingDebuggees();
        } catch (Exception e) {
            ExceptionUtils.showErrorMessage("应用观测器启动失败，请重试");
            logger.error(e);
            cancelProgress();
        }
    }

    @Override
    public void doCancelAction() {
        // Cancelling also closes the ConnectionUtil connection for this host's settings.
        super.doCancelAction();
        ConnectionUtil.closeConnection(machineWithProcess.hostSettings);
    }

    /**
     * Builds the default text: a sudo su line only when the SSH user differs from the process
     * user, then cd into the process cwd, kill -9 with the process port, and nohup of the enriched
     * command in the background. For SSH user a and process user b the text starts with "sudo su
     * b;".
     */
    private void initData() {
        String cmd = "";
        if (!machineWithProcess.hostSettings.getUser().equals(machineWithProcess.process.user)) {
            cmd += "sudo su " + machineWithProcess.process.user + ";\n";
        }
        cmd += "cd " + machineWithProcess.process.cwd + ";\n";
        cmd += "kill -9 " + machineWithProcess.process.port + ";\n";
        cmd += "nohup " + machineWithProcess.process.enrichCommand + " &\n";
        commandArea.setLineWrap(true);
        commandArea.append(cmd);
    }

    /**
     * Creates the custom components before $$$setupUI$$$ places them; the tips label starts
     * hidden.
     */
    private void createUIComponents() {
        commandArea = new JTextArea();
        commandArea.setRows(10);
        scrollPanel = new JBScrollPane(commandArea);
        scrollPanel.setAutoscrolls(true);

        tips = new JLabel();
        tips.setVisible(false);
    }

    // Builds the dialog layout: hint label, editable command area and tips label
    private void $$$setupUI$$$() {
        createUIComponents();
        JPanel rootPanel = new JPanel();
        container = rootPanel;
        // One column of three rows: hint in row 0, the growable command scroll pane in row 1, tips
        // in row 2.
        rootPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.setPreferredSize(new Dimension(700, 400));
        JLabel hintLabel = new JLabel();
        hint = hintLabel;
        hintLabel.setText("将执行以下命令，可进行编辑修改，确认无误后点击确认执行，或者取消后自行到机器上带agent启动应用进程。");
        rootPanel.add(hintLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JLabel tipsLabel = this.tips;
        tipsLabel.setText("Label");
        rootPanel.add(tipsLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        JScrollPane commandScrollPane = this.scrollPanel;
        rootPanel.add(commandScrollPane, new GridConstraints(1, 0, 1, 1, 0, 3, 7, 7, null, null, null));
        commandScrollPane.setViewportView(commandArea);
    }

    public JComponent $$$getRootComponent$$$() {
        return container;
    }
}
