/*
 * Builds the minimal payload for the simple code-related tasks, holding only the selected source
 * and its lowercased language, then adds the shared fields.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.CodeRelatedDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;

public class CodeRelatedDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        String code = generateInput.getChatContext().getSourceCode();
        CodeRelatedDto codeRelatedDto = CodeRelatedDto.builder().code(code)
                .language(generateInput.getChatContext().getFileLanguage().toLowerCase()).build();
        return fillBaseInfo(generateInput, codeRelatedDto);
    }
}
