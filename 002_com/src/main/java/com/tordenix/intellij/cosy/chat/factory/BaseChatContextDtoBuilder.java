/*
 * Base for builders that turn a GenerateInput into a chat task DTO; subclasses implement build and
 * call fillBaseInfo for the shared fields. fillBaseInfo sets locale and preferred language only
 * when a chat context exists. It returns early when there is no ask input. Otherwise it fills
 * features, text, image URLs and the active file path, and writes context extras back onto the
 * GenerateInput itself.
 */
package com.tordenix.intellij.cosy.chat.factory;

import com.tordenix.intellij.cosy.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.chat.model.task.dto.BaseChatTaskDto;
import com.tordenix.intellij.cosy.ui.search.model.GenerateInput;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.util.ChatTaskUtil;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.SettingUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseChatContextDtoBuilder {
    public abstract Object build(GenerateInput generateInput, String taskId);

    protected Object fillBaseInfo(GenerateInput generateInput, BaseChatTaskDto baseChatTaskDto) {
        if (generateInput.getChatContext() != null) {
            baseChatTaskDto.setLocaleLang(SettingUtil.getLocaleLang(generateInput));
            baseChatTaskDto.setPreferredLanguage(SettingUtil.getPreferredLanguage());
        }
        ChatAskInput chatAskInput = generateInput.getChatAskInput();
        if (null == chatAskInput) {
            return baseChatTaskDto;
        }
        // Text rebuilt from the input elements wins over the plain question; when both are empty
        // the DTO gets an empty string rather than null.
        String text = generateInput.getTextByElements();
        List<ChatAskTag> tagList = chatAskInput.getTags();

        baseChatTaskDto.setFeatures(ChatTaskUtil.getFeatureFromTag(tagList));
        if (StringUtils.isNotEmpty(text)) {
            baseChatTaskDto.setText(text);
        } else if (StringUtils.isNotEmpty(generateInput.getQuestion())) {
            baseChatTaskDto.setText(generateInput.getQuestion());
        } else {
            baseChatTaskDto.setText("");
        }

        // An existing extra object keeps its other fields and only has its context replaced.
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
