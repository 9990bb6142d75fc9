// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.changes.ui;

import com.intellij.diff.DiffContentFactory;
import com.intellij.diff.DiffDialogHints;
import com.intellij.diff.DiffManager;
import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.diff.chains.SimpleDiffRequestChain;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A list of changes (shown by file path) with a toolbar; the toolbar's actions see the selected changes. A double click
 * opens the change's diff (titled "Name (folder)", its sides titled by their revisions) as a chain that the subclass
 * may add its data to.
 */
public class SimpleChangesBrowser extends JPanel implements DataProvider {
    protected final Project myProject;
    private final DefaultListModel<Change> changes = new DefaultListModel<>();
    private final JList<Change> list = new JList<>(changes);

    /**
     * showCheckboxes and highlightProblems are ignored here; in the platform the first adds
     * inclusion checkboxes beside the changes.
     */
    public SimpleChangesBrowser(Project project, boolean showCheckboxes, boolean highlightProblems) {
        super(new BorderLayout());
        this.myProject = project;
        DefaultActionGroup group = new DefaultActionGroup();
        createToolbarActions().forEach(group::add);
        ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("ChangesBrowser", group, true);
        toolbar.setTargetComponent(this);
        add(toolbar.getComponent(), BorderLayout.NORTH);
        // Changes show as a flat list of paths, where the platform's browser shows them in a tree.
        add(new JScrollPane(list), BorderLayout.CENTER);
        DataManager.registerDataProvider(this, this);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) showDiff(list.getSelectedValue());
            }
        });
    }

    /** Adds the browser's data to the chain of a diff it opens. */
    protected void updateDiffContext(DiffRequestChain chain) {
    }

    private void showDiff(Change change) {
        ContentRevision before = change.getBeforeRevision();
        ContentRevision after = change.getAfterRevision();
        FilePath path = (after != null ? after : before).getFile();
        String folder = path.getPath().substring(0, Math.max(0, path.getPath().lastIndexOf('/')));
        SimpleDiffRequest request = new SimpleDiffRequest(path.getName() + " (" + folder + ")", content(before), content(after),
                before == null ? "" : before.getRevisionNumber().asString(), after == null ? "" : after.getRevisionNumber().asString());
        // The chain holds only the clicked change, so the diff cannot step on to the other listed
        // changes; the platform's browser builds the chain over all of them.
        DiffRequestChain chain = new SimpleDiffRequestChain(request);
        updateDiffContext(chain);
        DiffManager.getInstance().showDiff(myProject, chain, DiffDialogHints.DEFAULT);
    }

    private DiffContent content(ContentRevision revision) {
        if (revision == null) return DiffContentFactory.getInstance().createEmpty();
        String text;
        try {
            text = revision.getContent();
        } catch (VcsException e) {
            text = null;
        }
        return DiffContentFactory.getInstance().create(myProject, new LightVirtualFile(revision.getFile().getName(), text == null ? "" : text));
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
