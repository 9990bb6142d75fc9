// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff;

import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Shows diffs: each in a window of two text panes side by side (logged when there is no screen); a chain's data is the diff's context. */
public class DiffManager {
    private static final Logger LOG = Logger.getInstance(DiffManager.class);

    private static final DiffManager INSTANCE = new DiffManager();

    public static DiffManager getInstance() {
        return INSTANCE;
    }

    public void showDiff(Project project, DiffRequest request) {
        showDiff(project, request, DiffDialogHints.DEFAULT);
    }

    public void showDiff(Project project, DiffRequest request, DiffDialogHints hints) {
        showDiff(request, null);
    }

    /** The diff's context holds the data of the chain it was opened from (null: none). */
    private void showDiff(DiffRequest request, DiffRequestChain chain) {
        if (GraphicsEnvironment.isHeadless()) {
            LOG.info("diff: " + request.getTitle());
            return;
        }
        SwingUtilities.invokeLater(() -> {
            JDialog dialog = new JDialog((Window) null, request.getTitle());
            DiffRequestPanel panel = new DiffRequestPanel(chain);
            panel.setRequest(request);
            dialog.setContentPane(panel.getComponent());
            dialog.setSize(900, 600);
            dialog.setVisible(true);
        });
    }

    public void showDiff(Project project, DiffRequestChain chain, DiffDialogHints hints) {
        for (DiffRequest request : chain.getRequests()) {
            showDiff(request, chain);
        }
    }

    public DiffRequestPanel createRequestPanel(Project project, Disposable parent, Window window) {
        return new DiffRequestPanel();
    }
}
