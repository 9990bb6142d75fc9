/*
 * Plain data holder for a reply: message text, a separate display text and the active file path.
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
public class ReplyTaskDto {
    private String text;
    private String displayText;
    private String activeFilePath;
}
