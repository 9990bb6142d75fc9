/*
 * Builds the reply-task payload from the question, the display text and the active file path only.
 * Unlike the continue and retry builders, it sets no locale or preferred language.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.ReplyTaskDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.util.EditorUtil;

public class ReplyTaskDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        return ReplyTaskDto.builder().text(generateInput.getQuestion()).displayText(displayText)
                .activeFilePath(EditorUtil.getActiveFilePath()).build();
    }
}
