// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs.changes.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.vcs.VcsDataKeys;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.vfs.ContentRevisionVirtualFile;

/** Opens the selected changes' files as they are in the changed revision (the old one for a deletion). */
public class OpenRepositoryVersionAction extends AnAction {
    public OpenRepositoryVersionAction() {
        super("Open Repository Version");
    }

    @Override
    public void update(AnActionEvent e) {
        Change[] changes = e.getData(VcsDataKeys.SELECTED_CHANGES);
        e.getPresentation().setEnabled(e.getProject() != null && changes != null && changes.length > 0);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Change[] changes = e.getData(VcsDataKeys.SELECTED_CHANGES);
        if (changes == null || e.getProject() == null) return;
        for (Change change : changes) {
            ContentRevision revision = change.getAfterRevision() != null ? change.getAfterRevision() : change.getBeforeRevision();
            if (revision != null && !revision.getFile().isDirectory()) {
                FileEditorManager.getInstance(e.getProject()).openFile(ContentRevisionVirtualFile.create(revision), true);
            }
        }
    }
}
