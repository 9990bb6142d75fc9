/*
 * Builds the fallback payload for known tasks that have no dedicated builder: the plain question
 * text, which fillBaseInfo overwrites when an ask input is present.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.SimpleTextDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;

public class QuestionDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        SimpleTextDto simpleTextDto = new SimpleTextDto();
        simpleTextDto.setText(generateInput.getQuestion());
        return fillBaseInfo(generateInput, simpleTextDto);
    }
}
