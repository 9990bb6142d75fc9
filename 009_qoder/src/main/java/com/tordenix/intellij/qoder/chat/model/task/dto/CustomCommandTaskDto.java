/*
 * Carries a custom command's code and language on top of the base chat task fields, all of which
 * equality compares.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class CustomCommandTaskDto extends BaseChatTaskDto {
    private String code;
    private String language;
}
