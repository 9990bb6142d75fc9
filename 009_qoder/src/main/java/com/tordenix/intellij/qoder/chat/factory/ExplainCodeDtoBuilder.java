/*
 * Builds the explain-code payload from the chat context: the selected code, its selection range,
 * the whole file content, the lowercased language and the file path. It then passes the payload
 * through fillBaseInfo for the shared fields.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.task.dto.ExplainCodeDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;

public class ExplainCodeDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        ChatContext chatContext = generateInput.getChatContext();
        ExplainCodeDto explainCodeDto = ExplainCodeDto.builder().code(chatContext.getSourceCode())
                .selectionRange(chatContext.getRange()).fileCode(chatContext.getFileCode())
                .language(generateInput.getChatContext().getFileLanguage().toLowerCase())
                .filePath(chatContext.getFilePath()).build();
        return fillBaseInfo(generateInput, explainCodeDto);
    }
}
