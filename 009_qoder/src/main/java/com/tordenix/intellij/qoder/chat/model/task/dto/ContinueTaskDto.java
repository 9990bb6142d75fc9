/*
 * Request to continue a chat task, kept apart from BaseChatTaskDto, carrying both raw and display
 * text plus file and language settings.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@ToString
public class ContinueTaskDto {
    private String text;
    private String displayText;
    private String activeFilePath;
    private String localeLang;
    /**
     * 语言偏好
     */
    private String preferredLanguage;
}
