/*
 * Builds the retry-task payload with the same fields as the continue builder: question text,
 * display text, active file path, locale and preferred language. It skips fillBaseInfo, so no
 * features, images or extra are attached.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.RetryTaskDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.SettingUtil;

public class RetryTaskDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        return RetryTaskDto.builder().text(generateInput.getQuestion()).displayText(displayText)
                .activeFilePath(EditorUtil.getActiveFilePath()).localeLang(SettingUtil.getLocaleLang(generateInput))
                .preferredLanguage(SettingUtil.getPreferredLanguage()).build();
    }
}
