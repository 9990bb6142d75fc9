package com.tordenix.intellij.qoder.completion.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A completion of the language server as an item of the completion popup, with its rank.
 */
@Data
@AllArgsConstructor
public class CosyCompletionItem {

    private Object originItem;

    private int index;
}
