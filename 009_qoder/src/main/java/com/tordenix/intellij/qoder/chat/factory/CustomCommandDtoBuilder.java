/*
 * Builds the payload for a user-defined command, the case the factory uses for any task name
 * outside ChatTaskEnum, then adds the shared fields.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.CustomCommandTaskDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;

import org.apache.commons.lang3.StringUtils;

public class CustomCommandDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        String code = generateInput.getChatContext().getSourceCode();
        CustomCommandTaskDto customCommandTaskDto = CustomCommandTaskDto.builder()
                .language(generateInput.getChatContext().getFileLanguage().toLowerCase()).build();
        // Code is set only when the selection has non-whitespace content, so an empty or blank
        // selection leaves the field unset instead of sending blank text.
        if (StringUtils.isNotBlank(code)) {
            customCommandTaskDto.setCode(code);
        }

        return fillBaseInfo(generateInput, customCommandTaskDto);
    }
}
