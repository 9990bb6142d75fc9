/*
 * A NewTaskDialog variant that supplies chat-specific title and content text from the resource
 * bundle. The position, chat agent panel and tool window panel pass unchanged to the parent
 * constructor, which uses these two overrides for the dialog's text.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.cosy.ui.chat.BaseChatAgentPanel;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.project.Project;

import java.awt.Point;

import org.jetbrains.annotations.Nullable;

/**
 * New chat dialog
 */
public class NewChatDialog extends NewTaskDialog {


    public NewChatDialog(@Nullable Project project, Point position,
                         BaseChatAgentPanel baseChatPanel, QoderToolWindowPanel qoderToolWindowPanel) {
        super(project, position, baseChatPanel, qoderToolWindowPanel);
    }

    @Override
    protected String getTitleText() {
        return CosyBundle.message("new.chat.dialog.title");
    }

    @Override
    protected String getContentText() {
        return CosyBundle.message("new.chat.dialog.content");
    }
}
