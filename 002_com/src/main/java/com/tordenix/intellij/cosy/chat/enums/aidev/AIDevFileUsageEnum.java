/*
 * Gives each place a file entry appears a vertical gap and an empty border of top, left, bottom
 * and right insets.
 */
package com.tordenix.intellij.cosy.chat.enums.aidev;

import com.intellij.util.ui.JBUI;

import javax.swing.border.Border;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum AIDevFileUsageEnum {
    CHAT_CARD(4, JBUI.Borders.empty(8, 12, 4, 12)),
    WORKING_SPACE(4, JBUI.Borders.empty(4, 8, 2, 8)),
    /**
     * The two-argument form sets top and bottom to 0, and left and right to 12.
     */
    TOOL_PANEL(0, JBUI.Borders.empty(0, 12));


    @Getter
    private final int verticalGap;

    @Getter
    private final Border border;
}
