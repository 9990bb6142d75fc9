/*
 * Returns the caller-supplied question object as the payload instead of building one. It only
 * stamps the active file path when the object is a BaseChatTaskDto; any other object passes
 * through unchanged, and fillBaseInfo is never applied.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.BaseChatTaskDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.util.EditorUtil;

public class QuestionObjectDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        Object object = generateInput.getQuestionObject();
        if (object instanceof BaseChatTaskDto) {
            ((BaseChatTaskDto) object).setActiveFilePath(EditorUtil.getActiveFilePath());
        }
        return object;
    }
}
