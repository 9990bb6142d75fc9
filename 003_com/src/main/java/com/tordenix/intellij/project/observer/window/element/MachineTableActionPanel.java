/*
 * Builds the action cell for one machine row: a spacer pushes a terminal icon and a remove icon to
 * the right. Clicking the terminal icon records a stat event. It then opens the properties dialog
 * if the machine's host has no profile, or otherwise opens a terminal using host settings derived
 * from the host. Clicking the remove icon records a stat event and removes the machine by IP
 * through the lifecycle manager's MachineService. If no machines remain after that, it stops the
 * lifecycle manager. The constructor must call setupUI before touching the labels, since setupUI
 * creates them.
 */
package com.tordenix.intellij.project.observer.window.element;

import com.tordenix.commons.host.model.Host;
import com.tordenix.commons.host.model.Profile;
import com.tordenix.commons.ssh.HostSettings;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.Machine;
import com.tordenix.intellij.model.MachineWithProcess;
import com.tordenix.intellij.project.observer.service.MachineService;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.project.observer.util.AppObserverIcons;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.commons.ssh.SshUtils;
import com.tordenix.intellij.util.TerminalUtils;
import com.tordenix.intellij.window.view.dialog.PropertiesDialog;
import com.intellij.openapi.project.Project;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.ui.UIUtil;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.collections.CollectionUtils;

public class MachineTableActionPanel {

    /**
     * Root panel of the cell, returned by both getComponent and $$$getRootComponent$$$.
     */
    private JPanel cellPanel;

    private JLabel terminalLabel;

    private JLabel removeLabel;

    public MachineTableActionPanel(Project project, MachineWithProcess machineWithProcess) {

        // Must run first: the panel and both labels stay null until setupUI creates them.
        setupUI();

        // Icons are picked once from the Darcula theme check. The table builds new panels on each
        // paint, so later panels pick up the theme current at that time.
        if (UIUtil.isUnderDarcula()) {
            terminalLabel.setIcon(AppObserverIcons.TERMINAL_DARK);
            removeLabel.setIcon(AppObserverIcons.REMOVE_DARK);
        } else {
            terminalLabel.setIcon(AppObserverIcons.TERMINAL);
            removeLabel.setIcon(AppObserverIcons.REMOVE);
        }
        terminalLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                PluginUtils.stat(EventTypeEnum.APP_OBSERVER_MACHINE_TERMINAL);
                Host host = machineWithProcess.getHost();
                Profile profile = host.getProfile();
                // A host without a profile gets the properties dialog for a Machine built from
                // that host, and the click ends there without opening a terminal.
                if (profile == null) {
                    PropertiesDialog propertiesDialog = new PropertiesDialog(new Machine(host), project);
                    propertiesDialog.show();
                    return;
                }
                // The host settings are derived from the host and passed to TerminalUtils to open
                // a terminal in this project.
                HostSettings hostSettings = SshUtils.getHostSettingsFromHost(host);
                TerminalUtils.openTerminal(project, hostSettings);
            }
        });

        removeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                PluginUtils.stat(EventTypeEnum.APP_OBSERVER_MACHINE_REMOVE);
                MachineService machineService = ObserverLifecycleManager.getInstance().getMachineService();
                // Removal is keyed on the IP string, not on the row object.
                machineService.removeMachine(machineWithProcess.getIpString());
                // The list is read again after removal. If it is null or empty, the last machine
                // is gone and the whole lifecycle manager is stopped.
                if (CollectionUtils.isEmpty(machineService.getMachineWithProcessList())) {
                    ObserverLifecycleManager.getInstance().stop();
                }
            }
        });
    }

    public Component getComponent() {
        return cellPanel;
    }

    /**
     * Builds the panel layout: a growing spacer followed by the terminal and remove labels.
     *
     * @noinspection ALL
     */
    private void setupUI()  {
        cellPanel = new JPanel();
        // One row and three columns, with an 8 px inset at the bottom only.
        cellPanel.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 8, 0), -1, -1, false, false));
        terminalLabel = new JLabel();
        terminalLabel.setText("");
        terminalLabel.setToolTipText("打开终端");
        // The terminal label goes in column 1 and the remove label in column 2, both fixed size
        // and anchored west.
        cellPanel.add(terminalLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        removeLabel = new JLabel();
        removeLabel.setText("");
        removeLabel.setToolTipText("断开该机器");
        cellPanel.add(removeLabel, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
            GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        // The column-0 spacer can and wants to grow, so it takes all spare width and keeps the two
        // icons against the right edge.
        cellPanel.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL,
            GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$()  {
        // Returns the same root panel as getComponent.
        return cellPanel;
    }

}
