/*
 * Contract for reading one chat step and storing what it extracts into the shared stage context.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.tordenix.intellij.cosy.core.lsp.model.model.ChatStep;

/**
 * 提炼端侧需要的信息
 */
public interface ChatStageParser {
    void parse(ChatStageContext context, ChatStep stepItem);
}
