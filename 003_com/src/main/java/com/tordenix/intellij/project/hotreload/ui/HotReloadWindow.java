/*
 * Shows a hot reload tab: a top row with the connection state and the disconnect and reset-all
 * buttons, and under it a scrollable list of reloaded classes with one row per class. All the
 * state shown is read from the HotReloadSession singleton. Other code calls updateConnectState and
 * freshReloadHistory to redraw; both hand their Swing work to the UI thread, so they can be called
 * from background threads. The two buttons run the session's disconnect and reset in background
 * tasks.
 */
package com.tordenix.intellij.project.hotreload.ui;

import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.project.hotreload.model.HotReloadSession;
import com.tordenix.intellij.project.hotreload.model.RetransformEntry;
import com.tordenix.intellij.project.hotreload.ui.element.HistoryTableActionCell;
import com.tordenix.intellij.project.hotreload.ui.element.HistoryTableNameCell;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.window.view.base.BaseContent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The hot reload tab: the machine and process connected to, and the classes reloaded into it, each
 * of which can be reset.
 */
public class HotReloadWindow extends BaseContent {
    private static final String TAB_NAME = "热部署";
    private final Project project;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel state = new JLabel();
    private final JPanel history = new JPanel();
    /**
     * This button only disconnects, and it is enabled only while a process is connected.
     */
    private final JButton connectButton = new JButton("断开连接");
    private final JButton resetAll = new JButton("全部还原");

    public HotReloadWindow(Project project, ToolWindow toolWindow) {
        super(null, TAB_NAME, false);
        this.project = project;
        // Rows are stacked vertically, one per reloaded class.
        history.setLayout(new BoxLayout(history, BoxLayout.Y_AXIS));
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(state);
        top.add(connectButton);
        top.add(resetAll);
        // Nothing here redraws the tab after the task; the state label changes only when
        // updateConnectState is called.
        connectButton.addActionListener(e -> ExecutionUtils.runInBackground(project, "Disconnecting", false, true, "",
                HotReloadSession::disConnect));
        resetAll.addActionListener(e -> ExecutionUtils.runInBackground(project, "Resetting", false, true, "",
                HotReloadSession.INSTANCE::resetAll));
        JPanel historyPanel = new JPanel(new BorderLayout());
        historyPanel.setBorder(BorderFactory.createTitledBorder("已热部署的类"));
        historyPanel.add(new JScrollPane(history), BorderLayout.CENTER);
        panel.add(top, BorderLayout.NORTH);
        panel.add(historyPanel, BorderLayout.CENTER);
        // Sets the label and the button states once, so the tab is correct before any session
        // event arrives.
        updateConnectState();
    }

    @Override
    protected JPanel getCenterPanel() {
        return panel;
    }

    /** Disconnects the process; the hot reload action disables it while a class compiles. */
    public JButton getConnectButton() {
        return connectButton;
    }

    /** Shows whether a process is connected, and which. */
    public void updateConnectState() {
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            boolean connected = HotReloadSession.INSTANCE.isConnected();
            HostSettings settings = HotReloadSession.INSTANCE.getSettings();
            state.setText(connected && settings != null
                    ? "已连接: " + settings.getHost() + " " + HotReloadSession.INSTANCE.getTargetProcessInfo()
                    : "未连接");
            // Both actions need a live process, so they are disabled whenever it is not connected.
            connectButton.setEnabled(connected);
            resetAll.setEnabled(connected);
        });
    }

    /** Lists the reloaded classes, by fully qualified class name. */
    public void freshReloadHistory(Map<String, RetransformEntry> entries) {
        ExecutionUtils.invokeLaterIfNeeded(() -> {
            // The list is rebuilt from scratch on each call, so removed entries disappear.
            history.removeAll();
            // The TreeMap copy orders the rows alphabetically by class name; only the keys are
            // used.
            for (String className : new TreeMap<>(entries).keySet()) {
                JPanel row = new JPanel(new GridLayout(1, 2));
                row.add(new HistoryTableNameCell(className, project).getComponent());
                row.add(new HistoryTableActionCell(className, project).getComponent());
                history.add(row);
            }
            // Swing needs revalidate and repaint after children change in a container that is
            // already shown.
            history.revalidate();
            history.repaint();
        });
    }
}
