/*
 * Rejects only the diff the in-editor renderer currently shows. When the base class passes no
 * renderer, the action does nothing.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.ui.ineditordiff.InEditorDiffRenderer;

public class RejectSingleInlineChatChangesAction extends InEditorDiffRenderBaseAction {

    public RejectSingleInlineChatChangesAction(){
        super();
    }

    @Override
    protected void doAction(InEditorDiffRenderer inEditorDiffRenderer) {
        if (inEditorDiffRenderer != null) {
            inEditorDiffRenderer.rejectCurrentShowDiff();
        }
    }
}
