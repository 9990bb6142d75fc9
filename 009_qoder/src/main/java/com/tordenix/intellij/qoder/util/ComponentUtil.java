/*
 * Creates pre-styled Swing components from explicit settings: a JButton and a RoundRectLabel.
 * Nulls are replaced with defaults where the code supplies one: a hand cursor and an empty border
 * for buttons. The tooltip, icon and listener are only set when given.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

public class ComponentUtil {
    /**
     * Bold derives a bold copy of the button's current font. A null cursor becomes the hand cursor
     * and a null border becomes an empty border. A null or empty tooltip, a null icon and a null
     * listener are simply not applied.
     */
    public static JButton createStyledButton(String text, boolean focusable, boolean borderPainted,
                                             boolean opaque, boolean bold, boolean contentAreaFilled,
                                             Cursor cursor, Border border, Icon icon,
                                             String tooltip, ActionListener actionListener) {
        // 创建按钮
        JButton button = new JButton(text);
        // 设置是否可获取焦点
        button.setFocusable(focusable);
        // 设置是否绘制边框
        button.setBorderPainted(borderPainted);
        button.setOpaque(opaque);
        // 设置粗体
        Font font = button.getFont();
        if (bold) {
            font = font.deriveFont(Font.BOLD);
        }
        button.setFont(font);
        // 鼠标指针形状
        button.setCursor(Objects.requireNonNullElseGet(cursor, () -> Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)));
        // 设置边框
        button.setBorder(Objects.requireNonNullElseGet(border, JBUI.Borders::empty));
        button.setContentAreaFilled(contentAreaFilled);
        // 设置图标
        if (icon != null) {
            button.setIcon(icon);
        }
        // 设置tips
        if (!(tooltip == null || tooltip.isEmpty())) {
            button.setToolTipText(tooltip);
        }
        // 设置事件监听器
        if (actionListener != null) {
            button.addActionListener(actionListener);
        }
        return button;
    }

    public static RoundRectLabel createRoundRectLabel(String text, Color itemSelectionBackground, Cursor cursor,
                                                      Color itemSelectionForeground, int alignment, MouseListener mouseListener,
                                                      int leftRightPadding, int topBottomPadding, int cornerRadius, int leftRightMargin) {
        // The selection background is passed both to the constructor and to setBackground. The
        // label is made non-opaque, and the mouse listener is added as given, without a null
        // check.
        RoundRectLabel label = new RoundRectLabel(text, itemSelectionBackground, leftRightPadding, topBottomPadding, cornerRadius, leftRightMargin);
        label.setBackground(itemSelectionBackground);
        label.setCursor(cursor);
        label.setForeground(itemSelectionForeground);
        label.setHorizontalAlignment(alignment);
        label.addMouseListener(mouseListener);
        label.setOpaque(false);
        return label;
    }

}
