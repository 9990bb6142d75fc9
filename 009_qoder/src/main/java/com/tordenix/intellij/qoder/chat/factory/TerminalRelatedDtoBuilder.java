/*
 * Builds the terminal explain-and-fix payload holding only the terminal output, then adds the
 * shared fields.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.TerminalChatContext;
import com.tordenix.intellij.qoder.chat.model.task.dto.TerminalRelatedDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;

public class TerminalRelatedDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        // The cast relies on the factory sending only the terminal task here; any other context
        // type throws ClassCastException.
        String terminalContent = ((TerminalChatContext) generateInput.getChatContext()).getTerminalContent();
        TerminalRelatedDto terminalRelatedDto = TerminalRelatedDto.builder().terminalContent(terminalContent).build();
        return fillBaseInfo(generateInput, terminalRelatedDto);
    }
}
