package com.tordenix.intellij.qoder.ui.chat.testagent.component.apply;

import com.intellij.diff.DiffDialogHints;
import com.intellij.diff.DiffManager;
import com.intellij.diff.chains.DiffRequestChain;
import com.intellij.openapi.project.Project;

/**
 * The diff window of a file the test agent applies: opened on the comparison when made.
 */
public class ApplyingDiffWindow {
    public ApplyingDiffWindow(Project project, DiffRequestChain chain, DiffDialogHints hints) {
        DiffManager.getInstance().showDiff(project, chain, hints);
    }
}
