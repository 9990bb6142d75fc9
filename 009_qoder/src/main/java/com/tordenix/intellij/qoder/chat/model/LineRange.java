/*
 * Carries a file line range as nullable Integer start and end bounds.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 文件行范围
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class LineRange {
    private Integer startLine;
    private Integer endLine;
}
