/*
 * Builds the payload for generating code from a description, taking the context's doc content as
 * the description along with its lowercased language, then passes it through fillBaseInfo for the
 * shared fields.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.DescriptionCodeDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;

public class DescriptionCodeDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        DescriptionCodeDto descriptionCodeDto = DescriptionCodeDto.builder()
                .description(generateInput.getChatContext().getDocContent())
                .language(generateInput.getChatContext().getFileLanguage().toLowerCase()).build();
        return fillBaseInfo(generateInput, descriptionCodeDto);
    }
}
