/*
 * Holds selected code with its Range, plus the enclosing file's text, language and path, for a
 * chat task.
 */
package com.tordenix.intellij.qoder.chat.model.task.dto;

import com.tordenix.intellij.qoder.chat.model.Range;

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
public class ExplainCodeDto extends BaseChatTaskDto {
    private String code;
    private Range selectionRange;
    private String fileCode;
    private String language;
    private String filePath;
}
