/*
 * Accepts only the diff the editor renderer is currently showing; when the renderer is null, the
 * action does nothing.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.ui.ineditordiff.InEditorDiffRenderer;

public class AcceptSingleInlineChatChangesAction extends InEditorDiffRenderBaseAction {

    @Override
    protected void doAction(InEditorDiffRenderer inEditorDiffRenderer) {
        if (inEditorDiffRenderer != null) {
            inEditorDiffRenderer.acceptCurrentShowDiff();
        }
    }

}
