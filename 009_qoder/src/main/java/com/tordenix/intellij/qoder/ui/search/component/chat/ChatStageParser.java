/*
 * Callback that reads a ChatStep and records what it finds into the shared ChatStageContext.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;

public interface ChatStageParser {

    void parse(ChatStageContext context, ChatStep chatStep);
}
