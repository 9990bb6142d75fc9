package com.tordenix.intellij.qoder.editor.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class InlineEditArea {
    /**
     * This constant is not used within this class.
     */
    public static final int MAX_CONTENT_LENGTH = 3;

    private int startLine;
    private int endLine;

    /**
     * Both ends are inclusive.
     */
    public boolean isInRange(int line) {
        return line >= startLine && line <= endLine;
    }
}
