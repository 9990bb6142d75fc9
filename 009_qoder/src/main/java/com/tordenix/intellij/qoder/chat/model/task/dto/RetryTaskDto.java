/*
 * Mirrors ReplyTaskDto's fields plus two language settings; it extends no base type, so equality
 * covers only these fields.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class RetryTaskDto {
    private String text;
    private String displayText;
    private String activeFilePath;
    private String localeLang;
    private String preferredLanguage;
}
