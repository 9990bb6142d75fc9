/*
 * Text field with a LimitDocument, a 40 pixel left margin and an icon drawn near its right edge,
 * which keeps the caret still when plain Up or Down is pressed. Its preferred size is OFFSET
 * pixels larger than the base field's in both width and height.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.ui.JBColor;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.JBUI;
import com.sun.istack.NotNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

@Deprecated
public class SearchTextField extends JBTextField {
    private static final int OFFSET = 10;
    private Icon icon;

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public SearchTextField(Icon scaleIcon) {
        // Reserves 40 scaled pixels on the left of the text area.
        Insets insets = JBUI.insetsLeft(40);
        setMargin(insets);

        EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        this.icon = scaleIcon;
        setDocument(new LimitDocument(300));
    }


    /**
     * The caret position is saved before the base class handles the key and put back for Up or
     * Down without modifiers, so those keys leave the caret where it was.
     */
    @Override
    protected void processKeyEvent(@NotNull KeyEvent e) {
        KeyStroke keyStroke = KeyStroke.getKeyStrokeForEvent(e);
        int position = this.getCaretPosition();
        int code = keyStroke.getKeyCode();
        int modifiers = keyStroke.getModifiers();
        super.processKeyEvent(e);
        if ((code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN) && modifiers == 0) {
            setCaretPosition(position);
        }
    }


    @Override
    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        return new Dimension((int) dimension.getWidth() + OFFSET, (int) dimension.getHeight() + OFFSET);
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        setBackground(new JBColor(Color.WHITE, new Color(43, 43, 43)));
        Insets insets = this.getInsets();

        int iconWidth = icon.getIconWidth();
        int icoHeight = icon.getIconHeight();
        int height = this.getHeight();// 文本框的高度
        // From the right edge, subtracts the absolute gap between left inset and icon width, the
        // icon width, the right inset and OFFSET; x 0, width 300, left inset 40, icon 16 and right
        // inset 5 give 300 - 24 - 16 - 5 - 10 = 245, with the icon centred vertically.
        int rightX = getX() + this.getWidth() - Math.abs(insets.left - iconWidth) - iconWidth - insets.right - OFFSET;   // X坐标
        icon.paintIcon(this, g, rightX, (height - icoHeight) / 2); // 在组件内绘制图标

    }
}
