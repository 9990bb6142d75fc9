/*
 * Common request fields for a chat task, which CodeProblemSolveDto inherits; Lombok @Data
 * generates accessors, equals, hashCode and toString.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import com.tordenix.intellij.qoder.chat.model.ChatContextFeature;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;

import java.util.List;

import lombok.Data;

@Data
public class BaseChatTaskDto {
    /**
     * 语言偏好
     */
    private String localeLang;

    /**
     * 用户输入的文本
     */
    private String text;

    /**
     * context feature
     */
    List<ChatContextFeature> features;

    /**
     * 语言偏好
     */
    private String preferredLanguage;

    private ChatTaskExtra extra;

    /**
     * 图片URL
     */
    private List<String> imageUrls;

    /**
     * 当前打开文件的路径
     */
    private String activeFilePath;
}
