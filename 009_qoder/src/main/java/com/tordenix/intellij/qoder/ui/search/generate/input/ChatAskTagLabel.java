/*
 * Shows a chat ask tag as a rounded label with selection colours. The text is first given to the
 * superclass at full length, then replaced by a version fitted to MAX_WIDTH, and the tag is kept
 * for callers through the generated getter.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;

import lombok.Getter;

/**
 * 聊天输入标签
 */
public class ChatAskTagLabel extends RoundRectLabel {

    /**
     * 垂直方向的填充
     */
    public static final int DEFAULT_VERTICAL_PADDING = 1;
    /**
     * 水平方向的填充
     */
    public static final int DEFAULT_HORIZONTAL_PADDING = 4;
    /**
     * 水平方向的边距
     */
    public static final int DEFAULT_HORIZONTAL_MARGIN = 4;
    /**
     * 圆角半径
     */
    public static final int DEFAULT_CORNER_RADIUS = 8;

    /**
     * 最大的宽度，标签的宽度随着文字内容自适应而调整，如果自适应后的宽度仍然超过这个宽度，则再让宽度变为 MAX_WIDTH，同时文字内容用 ... 折叠
     */
    private static final int MAX_WIDTH = 250;


    @Getter
    ChatAskTag tag;

    public ChatAskTagLabel(ChatAskTag tag) {
        super(tag.getDisplayText(),
                ColorUtil.getItemSelectionBackground(),
                DEFAULT_HORIZONTAL_MARGIN, DEFAULT_VERTICAL_PADDING,
                DEFAULT_CORNER_RADIUS, DEFAULT_HORIZONTAL_PADDING);

        // The full text is set by super first, so the label's font is ready when FontUtil measures
        // the fitted version.
        String newText = FontUtil.getStringAdaptiveWidth(this, tag.getDisplayText(), MAX_WIDTH, true);
        setText(newText);
        setBackground(ColorUtil.getItemSelectionBackground());
        setForeground(ColorUtil.getItemSelectionForeground());
        this.tag = tag;
        // The label sits vertically centred when placed in a row with other components.
        setAlignmentY(0.5f);
    }
}
