/*
 * Places where a file list is shown, each fixing the vertical gap between files and the outer
 * border, built with JBUI's scaled empty borders. For example, TOOL_PANEL has no gap and only 12
 * units of left and right padding.
 */
package com.tordenix.intellij.qoder.chat.enums.aidev;

import com.intellij.util.ui.JBUI;

import javax.swing.border.Border;

import lombok.Getter;

/**
 * 文件的使用场景（所有）
 */
@Getter
public enum AIDevFileUsageEnum {
    /**
     * 对话卡片
     */
    CHAT_CARD(4, JBUI.Borders.empty(8, 12, 4, 12)),
    /**
     * 工作空间
     */
    WORKING_SPACE(4, JBUI.Borders.empty(4, 8, 2, 8)),
    /**
     * 工具面板
     */
    TOOL_PANEL(0, JBUI.Borders.empty(0, 12));

    // 卡片中文件与文件之间的间距
    private final int verticalGap;
    // 文件整体外边距（border）
    private final Border border;

    AIDevFileUsageEnum(int verticalGap, Border border) {
        this.verticalGap = verticalGap;
        this.border = border;
    }
}
