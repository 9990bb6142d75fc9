/*
 * Adds one field, terminal text, to the inherited base-task fields.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@Builder
public class TerminalRelatedDto extends BaseChatTaskDto {
    private String terminalContent;
}
