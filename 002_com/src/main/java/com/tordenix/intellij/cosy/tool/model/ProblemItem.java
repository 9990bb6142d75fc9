package com.tordenix.intellij.cosy.tool.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One problem the get-problems tool reports for a file: the highlight's message and severity, its
 * range and the text of its line.
 */
@Data
@NoArgsConstructor
public class ProblemItem {
    private String message;
    private String severity;
    private ProblemRange range;
    private String sourceCode;
    private String filePath;
}
