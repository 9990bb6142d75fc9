package com.tordenix.intellij.qoder.ui.search.component.textpane;

import lombok.Data;

/**
 * A run of plain text in the chat input, between its start and end offsets.
 */
@Data
public class ContinuousText {
    private String text;
    private int startOffset;
    private int endOffset;
}
