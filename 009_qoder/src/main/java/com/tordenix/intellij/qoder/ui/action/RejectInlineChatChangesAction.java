/*
 * Rejects inline chat changes by handing the panel to its meta-delete handler, through the inline
 * chat action base class.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;

public class RejectInlineChatChangesAction extends InlineChatBaseAction {

    public RejectInlineChatChangesAction() {
        super();
    }

    @Override
    protected void doAction(InlineChatPanel inlineChatPanel) {
        inlineChatPanel.onMetaDeletePressed();
    }
}
