// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.ui.components.JBScrollPane;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

/** A table in a scroll pane under a toolbar of add and remove buttons. */
public abstract class ToolbarDecorator {
    private final JTable table;
    private AnActionButtonRunnable addAction;
    private AnActionButtonRunnable removeAction;
    private AnActionButtonUpdater addUpdater;
    private AnActionButtonUpdater removeUpdater;
    private Dimension minimumSize;

    private ToolbarDecorator(JTable table) {
        this.table = table;
    }

    public static ToolbarDecorator createDecorator(JTable table) {
        return new ToolbarDecorator(table) {
        };
    }

    public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
        addAction = action;
        return this;
    }

    public ToolbarDecorator setRemoveAction(AnActionButtonRunnable action) {
        removeAction = action;
        return this;
    }

    public ToolbarDecorator setAddActionUpdater(AnActionButtonUpdater updater) {
        addUpdater = updater;
        return this;
    }

    public ToolbarDecorator setRemoveActionUpdater(AnActionButtonUpdater updater) {
        removeUpdater = updater;
        return this;
    }

    /** This toolbar has no up and down buttons. */
    public ToolbarDecorator disableUpDownActions() {
        return this;
    }

    public ToolbarDecorator setMinimumSize(Dimension size) {
        minimumSize = size;
        return this;
    }

    public JPanel createPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
        List<Runnable> updates = new ArrayList<>();
        // A button is added only for an action that was set, as a plain labelled button; this stub
        // has no up, down or edit buttons and no action toolbar, unlike the platform decorator.
        button(toolbar, updates, "+", "Add", addAction, addUpdater);
        button(toolbar, updates, "\u2212", "Remove", removeAction, removeUpdater);
        Runnable updateAll = () -> updates.forEach(Runnable::run);
        table.getSelectionModel().addListSelectionListener(e -> updateAll.run());
        table.getModel().addTableModelListener(e -> updateAll.run());
        updateAll.run();
        panel.add(toolbar, BorderLayout.NORTH);
        panel.add(new JBScrollPane(table), BorderLayout.CENTER);
        if (minimumSize != null) {
            panel.setMinimumSize(minimumSize);
            panel.setPreferredSize(minimumSize);
        }
        return panel;
    }

    private void button(JComponent toolbar, List<Runnable> updates, String label, String text, AnActionButtonRunnable runnable, AnActionButtonUpdater updater) {
        if (runnable == null) return;
        AnActionButton action = new AnActionButton(text, runnable);
        action.setUpdater(updater);
        JButton button = new JButton(label);
        button.setToolTipText(text);
        button.addActionListener(e -> {
            AnActionEvent event = event(action);
            action.update(event);
            if (event.getPresentation().isEnabled()) action.actionPerformed(event);
        });
        toolbar.add(button);
        updates.add(() -> {
            AnActionEvent event = event(action);
            action.update(event);
            button.setEnabled(event.getPresentation().isEnabled());
        });
    }

    private AnActionEvent event(AnActionButton action) {
        return AnActionEvent.createFromAnAction(action, null, "ToolbarDecorator", DataManager.getInstance().getDataContext(table));
    }
}
