/*
 * Start and end offsets of one link match in the plan text.
 */
package com.tordenix.intellij.qoder.ui.chat.testagent.component.generate;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
class MarkdownRange {
    int start;
    int end;
}
