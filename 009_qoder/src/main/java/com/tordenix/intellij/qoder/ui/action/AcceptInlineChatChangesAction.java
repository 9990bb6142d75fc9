/*
 * Applies the inline chat's edits by calling the panel's Meta+Enter handler, the same path that
 * shortcut takes.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;

/**
 * 保存 inline chat 代码修改
 */
public class AcceptInlineChatChangesAction extends InlineChatBaseAction {

    @Override
    protected void doAction(InlineChatPanel inlineChatPanel) {
        inlineChatPanel.onMetaEnterPressed();
    }
}
