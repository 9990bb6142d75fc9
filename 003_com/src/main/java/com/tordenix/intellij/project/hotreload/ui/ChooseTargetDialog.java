/*
 * Lets the user pick a saved host, lists the Java processes on it over SSH, and on OK hands the
 * chosen process and the connection to HotReloadSession, then connects the session in the
 * background. The expected order is host, then the load button, then a process, then OK. Each load
 * runs in a background task that stores the connection and settings it opens; doOKAction reads
 * them back. A reload or a cancel closes the connection this dialog opened, unless the session
 * already holds that same connection.
 */
package com.tordenix.intellij.project.hotreload.ui;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.commons.ssh.IConnection;
import com.tordenix.commons.ssh.IConnectionManager;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.project.hotreload.model.HotReloadSession;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExecutionUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nullable;

/**
 * Picks the saved host and the Java process on it to hot reload classes into, then connects the
 * hot reload session to it in the background.
 */
public class ChooseTargetDialog extends DialogWrapper {
    /** Lists "user pid command" of each Java process. */
    static final String LIST_JAVA_PROCESSES = "ps -eo user=,pid=,args= | grep '[j]ava'";

    private final Project project;
    /**
     * Hosts are shown as address:port.
     */
    private final JComboBox<Host> hostCombo = new CustomComboBox<>(h -> h.getAddress() + ":" + h.getPort());
    private final JComboBox<String> processCombo = new JComboBox<>();
    private IConnection connection;
    private HostSettings settings;

    public ChooseTargetDialog(Project project, AnActionEvent event) {
        super(project);
        this.project = project;
        setTitle("热部署: 选择目标进程");
        try {
            // If listing the hosts fails, an error is shown and the dialog opens with an empty
            // host list.
            ServiceManager.getService(PersistService.class).getHostService()
                    .list(MachineType.HOST.id, 1, 9999, 0, null).forEach(hostCombo::addItem);
        } catch (Exception e) {
            Messages.showErrorDialog(e.getMessage(), "Error");
        }
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel() {
        JPanel form = new JPanel(new GridLayout(0, 2, 8, 4));
        form.add(new JLabel("主机:"));
        form.add(hostCombo);
        form.add(new JLabel("Java 进程:"));
        form.add(processCombo);
        JButton load = new JButton("加载进程");
        // Processes are only fetched when this button is pressed, not when the host selection
        // changes.
        load.addActionListener(e -> loadProcesses());
        JPanel panel = new JPanel(new BorderLayout(0, 8));
        panel.add(form, BorderLayout.CENTER);
        panel.add(load, BorderLayout.SOUTH);
        return panel;
    }

    private void loadProcesses() {
        Host host = (Host) hostCombo.getSelectedItem();
        if (host == null) {
            return;
        }
        // The list is cleared before the background task starts, so processes from a previous host
        // cannot be chosen while the new ones load.
        processCombo.removeAllItems();
        ExecutionUtils.runInBackground(project, "Loading processes", false, true, "", () -> {
            try {
                closeConnection();
                settings = SshUtils.getHostSettingsFromHost(host);
                connection = IConnectionManager.defaultManager().makeConnection(settings);
                connection.connect();
                // The empty headers after '=' make every output line a process, and '[j]ava'
                // matches "java" without matching the grep command's own line.
                String out = connection.execute(LIST_JAVA_PROCESSES);
                ExecutionUtils.invokeLater(() -> {
                    for (String line : out.split("\n")) {
                        if (!line.trim().isEmpty()) {
                            // Runs of whitespace are collapsed so doOKAction can split on single
                            // spaces: "root   1234  java -jar app.jar" becomes "root 1234 java
                            // -jar app.jar".
                            processCombo.addItem(line.trim().replaceAll("\\s+", " "));
                        }
                    }
                });
            } catch (Exception e) {
                // The error dialog is shown through invokeLater, so it appears on the UI thread
                // rather than on the background thread.
                ExecutionUtils.invokeLater(() -> Messages.showErrorDialog("连接失败: " + e.getMessage(), "Error"));
            }
        });
    }

    private void closeConnection() {
        // The connection the session already uses is left open, so loading again or cancelling
        // does not cut off the active hot reload target.
        if (connection != null && connection != safeSessionConnection()) {
            connection.close();
        }
    }

    /**
     * If the session has no connection set and getConnection throws, this is treated as no
     * connection.
     */
    private static IConnection safeSessionConnection() {
        try {
            return HotReloadSession.getConnection();
        } catch (Exception notSet) {
            return null;
        }
    }

    @Override
    protected void doOKAction() {
        String process = (String) processCombo.getSelectedItem();
        if (process == null || connection == null) {
            Messages.showErrorDialog("请先选择主机并加载进程", "Error");
            return;
        }
        String[] fields = process.split(" ");
        // The second field is the PID, following the ps column order: "root 1234 java -jar
        // app.jar" gives "1234"; a line with one field uses that field.
        HotReloadSession.INSTANCE.setTargetPID(fields.length > 1 ? fields[1] : fields[0]);
        HotReloadSession.INSTANCE.setTargetProcessInfo(process);
        // From here on the session owns the connection, and closeConnection will no longer close
        // it.
        HotReloadSession.setConnection(connection);
        // The settings are copied to a local so the background task uses the value chosen at OK
        // time.
        HostSettings target = settings;
        super.doOKAction();
        // The target is connected after the dialog has closed, in its own background task.
        ExecutionUtils.runInBackground(project, "Connecting hot reload", false, true, "",
                () -> HotReloadSession.connectTarget(project, target));
    }

    @Override
    public void doCancelAction() {
        closeConnection();
        super.doCancelAction();
    }
}
