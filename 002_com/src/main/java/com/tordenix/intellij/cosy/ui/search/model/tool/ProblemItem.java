package com.tordenix.intellij.cosy.ui.search.model.tool;

import com.tordenix.intellij.cosy.tool.model.ProblemRange;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One problem of the get-problems tool's results, as the chat shows it.
 */
@Data
@NoArgsConstructor
public class ProblemItem {
    private String message;
    private String filePath;
    private ProblemRange range;

    /** The tool writes the file under filePath. */
    public String getPath() {
        return filePath;
    }
}
