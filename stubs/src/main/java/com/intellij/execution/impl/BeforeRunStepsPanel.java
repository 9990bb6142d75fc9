// Stand-in for the IDE platform (IntelliJ Platform API): the before-run tasks list of a run configuration's dialog.
package com.intellij.execution.impl;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.ui.CollectionListModel;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.ArrayList;

/** The configuration's before-run tasks (each named by its provider), reset from it and applied to it. */
public final class BeforeRunStepsPanel extends JPanel {
    // read by name (reflection) by plugins that swap the listed tasks
    private final CollectionListModel<BeforeRunTask<?>> myModel = new CollectionListModel<>();

    BeforeRunStepsPanel() {
        super(new BorderLayout());
        setBorder(BorderFactory.createTitledBorder("Before launch"));
        JList<BeforeRunTask<?>> list = new JList<>(myModel);
        list.setVisibleRowCount(3);
        list.setCellRenderer((l, task, index, selected, focused) -> new javax.swing.JLabel(String.valueOf(task.getProviderId())));
        add(list, BorderLayout.CENTER);
    }

    void reset(RunConfiguration configuration) {
        myModel.replaceAll(configuration.getBeforeRunTasks());
    }

    void apply(RunConfiguration configuration) {
        configuration.setBeforeRunTasks(new ArrayList<>(myModel.getItems()));
    }
}
