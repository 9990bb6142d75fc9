/*
 * Defines the abstract builder that every chat task builder extends, turning a GenerateInput into
 * a task payload object. Most subclasses create their own DTO and then pass it through
 * fillBaseInfo, which adds the shared locale, text, feature, image and active-file fields.
 */
package com.tordenix.intellij.qoder.chat.factory;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.task.dto.BaseChatTaskDto;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ChatTaskUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.SettingUtil;

import java.util.List;

public abstract class BaseChatContextDtoBuilder {
    public abstract Object build(GenerateInput generateInput, String displayText);

    /**
     * Mutates and returns the same DTO it receives. Locale settings are set only when a chat
     * context exists, and every later step is skipped when there is no ChatAskInput, so text and
     * features then keep whatever the subclass set.
     */
    protected Object fillBaseInfo(GenerateInput generateInput, BaseChatTaskDto baseChatTaskDto) {
        if (generateInput.getChatContext() != null) {
            baseChatTaskDto.setLocaleLang(SettingUtil.getLocaleLang(generateInput));
            baseChatTaskDto.setPreferredLanguage(SettingUtil.getPreferredLanguage());
        }

        ChatAskInput chatAskInput = generateInput.getChatAskInput();
        if (chatAskInput == null) {
            return baseChatTaskDto;
        }
        // Text comes from the input's elements rather than the question, so it replaces any text
        // the subclass put on the DTO.
        String text = generateInput.getTextByElements();
        List<ChatAskTag> tagList = chatAskInput.getTags();
        baseChatTaskDto.setFeatures(ChatTaskUtil.getFeatureFromTag(tagList));
        baseChatTaskDto.setText(text);
        // 设置extra数据
        if (generateInput.getExtra() == null) {
            generateInput.setExtra(ChatTaskUtil.getChatTaskExtras(chatAskInput));
        } else {
            generateInput.getExtra().setContext(ChatTaskUtil.getChatTaskExtras(chatAskInput).getContext());
        }

        baseChatTaskDto.setImageUrls(ChatTaskUtil.getChatTaskImageUrls(chatAskInput));
        baseChatTaskDto.setActiveFilePath(EditorUtil.getActiveFilePath());

        return baseChatTaskDto;
    }
}
