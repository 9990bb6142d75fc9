// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.changes.ui;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** A list of changes (shown by file path) with a toolbar; the toolbar's actions see the selected changes. */
public class SimpleChangesBrowser extends JPanel implements DataProvider {
    protected final Project myProject;
    private final DefaultListModel<Change> changes = new DefaultListModel<>();
    private final JList<Change> list = new JList<>(changes);

    public SimpleChangesBrowser(Project project, boolean showCheckboxes, boolean highlightProblems) {
        super(new BorderLayout());
        this.myProject = project;
        DefaultActionGroup group = new DefaultActionGroup();
        createToolbarActions().forEach(group::add);
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("ChangesBrowser", group, true);
        toolbar.setTargetComponent(this);
        add(toolbar.getComponent(), BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);
        DataManager.registerDataProvider(this, this);
    }

    protected List<AnAction> createToolbarActions() {
        return new ArrayList<>();
    }

    public void setChangesToDisplay(Collection<? extends Change> changesToDisplay) {
        changes.clear();
        changesToDisplay.forEach(changes::addElement);
    }

    public List<Change> getSelectedChanges() {
        return list.getSelectedValuesList();
    }

    @Override
    public Object getData(String dataId) {
        if (VcsDataKeys.SELECTED_CHANGES.is(dataId)) {
            return getSelectedChanges().toArray(new Change[0]);
        }
        if (VcsDataKeys.CHANGES.is(dataId)) {
            List<Change> all = new ArrayList<>();
            for (int i = 0; i < changes.size(); i++) all.add(changes.get(i));
            return all.toArray(new Change[0]);
        }
        return null;
    }
}
