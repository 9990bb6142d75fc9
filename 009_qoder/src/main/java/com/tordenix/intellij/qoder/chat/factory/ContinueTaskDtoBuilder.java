/*
 * Builds the continue-task payload directly from the question, the display text, the active file
 * path and the locale and language settings. It skips fillBaseInfo, so no features, images or
 * extra are set.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.task.dto.ContinueTaskDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.SettingUtil;

public class ContinueTaskDtoBuilder extends BaseChatContextDtoBuilder {
    @Override
    public Object build(GenerateInput generateInput, String displayText) {
        return ContinueTaskDto.builder().text(generateInput.getQuestion()).displayText(displayText)
                .activeFilePath(EditorUtil.getActiveFilePath()).localeLang(SettingUtil.getLocaleLang(generateInput))
                .preferredLanguage(SettingUtil.getPreferredLanguage()).build();
    }
}
