/*
 * Adds no fields, so its builder sets nothing and equality rests wholly on inherited fields.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Builder
public class SimpleTextDto extends BaseChatTaskDto {
}
