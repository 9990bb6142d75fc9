/*
 * Label that paints a filled rounded rectangle behind its text, in a colour that can be changed
 * later. The constructor turns off the label's own opaque background and turns padding plus margin
 * into an empty border, and paintComponent draws the rectangle narrower than the label by the
 * margin before the normal text painting.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import lombok.Getter;

public class RoundRectLabel extends JLabel {
    @Getter
    private Color backgroundColor;
    @Getter
    private int leftRightPadding;
    @Getter
    private int topBottomPadding;
    @Getter
    private int leftRightMargin;
    @Getter
    private int cornerRadius;

    public RoundRectLabel(String text, Color backgroundColor, int leftRightPadding, int topBottomPadding, int cornerRadius, int leftRightMargin) {
        super(text);
        this.backgroundColor = backgroundColor;
        setOpaque(false);
        this.leftRightPadding = leftRightPadding;
        this.topBottomPadding = topBottomPadding;
        this.leftRightMargin = leftRightMargin;
        this.cornerRadius = cornerRadius;
        // Each horizontal inset is padding plus margin; padding 6 with margin 4 leaves 10 pixels
        // left and right, while the painted rectangle gives up only the margin.
        setBorder(BorderFactory.createEmptyBorder(topBottomPadding, leftRightPadding + leftRightMargin, topBottomPadding, leftRightPadding + leftRightMargin));
        setForeground(ColorUtil.getTextForegroundColor());
        setFont(FontUtil.LABEL_DEFAILT_FONT);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Dimension arcs = new Dimension(this.cornerRadius, this.cornerRadius); // 圆角大小
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // 绘制圆角矩形背景
        g2.setColor(this.backgroundColor);
        // The rectangle starts at half the margin and is a full margin narrower, so margin 4
        // leaves 2 bare pixels on each side; it covers the full height.
        g2.fillRoundRect(leftRightMargin / 2, 0, getWidth() - leftRightMargin, getHeight(), arcs.width, arcs.height);
        // 调用父类的paintComponent以绘制文本等
        super.paintComponent(g2);
        g2.dispose();
    }

    /**
     * Repaints at once so the new colour shows without any other change to the label.
     */
    public void setBackgroundColor(Color backgroundColor) {
        this.backgroundColor = backgroundColor;
        revalidate();  // 重新验证布局
        repaint();     // 重绘组件
    }
}
