// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.changes.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.changes.CurrentContentRevision;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/** Shows each selected change's revision beside the file as it is on disk now. */
public class ShowDiffWithLocalAction extends AnAction {
    public ShowDiffWithLocalAction() {
        super("Show Diff with Local");
    }

    @Override
    public void update(AnActionEvent e) {
        Change[] changes = e.getData(VcsDataKeys.SELECTED_CHANGES);
        e.getPresentation().setEnabled(changes != null && changes.length > 0);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Change[] changes = e.getData(VcsDataKeys.SELECTED_CHANGES);
        if (changes == null) return;
        for (Change change : changes) {
            ContentRevision revision = change.getAfterRevision();
            if (revision == null) continue;
            // Shows the two texts side by side in plain text areas with nothing marked, where the
            // platform opens its diff viewer with the differences highlighted.
            JDialog dialog = new JDialog();
            dialog.setTitle(revision.getFile().getPath());
            dialog.add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                    new JScrollPane(new JTextArea(read(revision))),
                    new JScrollPane(new JTextArea(read(CurrentContentRevision.create(revision.getFile()))))));
            dialog.setSize(1000, 700);
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
        }
    }

    private static String read(ContentRevision revision) {
        try {
            String content = revision.getContent();
            return content == null ? "" : content;
        } catch (VcsException e) {
            return "";
        }
    }
}
