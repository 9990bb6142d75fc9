/*
 * Closes the inline chat by routing to the panel's Escape handler, as if Escape were pressed.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.cosy.ui.chat.inline.InlineChatPanel;

public class CloseInlineChatAction extends InlineChatBaseAction{


    @Override
    protected void doAction(InlineChatPanel inlineChatPanel) {
        inlineChatPanel.onEscapePressed();
    }
}
