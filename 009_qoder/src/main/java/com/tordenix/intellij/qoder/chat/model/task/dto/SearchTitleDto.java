/*
 * Holds an answer, title and language on top of inherited base-task fields.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Builder
public class SearchTitleDto extends BaseChatTaskDto {
    private String bestAnswer;
    private String title;
    private String language;
}
