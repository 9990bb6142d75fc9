// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.UIManager;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

/** An icon and a row of text fragments, each with its own style and colours. */
public class SimpleColoredComponent extends JComponent {
    private final List<String> fragments = new ArrayList<>();
    private final List<SimpleTextAttributes> attributes = new ArrayList<>();
    private Icon icon;
    private Insets ipad = new Insets(1, 2, 1, 2);
    private int iconTextGap = 2;
    private boolean paintFocusBorder;
    private boolean dynamicSearchMatchHighlighting;

    public SimpleColoredComponent() {
        setOpaque(true);
        Font font = UIManager.getFont("Label.font");
        if (font != null) setFont(font);
    }

    public final void append(String fragment) {
        append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
    }

    public void append(String fragment, SimpleTextAttributes attributes) {
        fragments.add(fragment == null ? "" : fragment);
        this.attributes.add(attributes);
        revalidate();
        repaint();
    }

    public void clear() {
        fragments.clear();
        attributes.clear();
        icon = null;
        revalidate();
        repaint();
    }

    /** The text of all fragments. */
    @Override
    public String toString() {
        return String.join("", fragments);
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
        repaint();
    }

    public Icon getIcon() {
        return icon;
    }

    public Insets getIpad() {
        return ipad;
    }

    public void setIconTextGap(int iconTextGap) {
        this.iconTextGap = iconTextGap;
        revalidate();
    }

    /** Whether the icon's area takes the background: here the whole component is painted with it, icon and all. */
    public void setIconOpaque(boolean iconOpaque) {
    }

    /** Whether the icon is painted on a transparent background: here it is painted over the component's. */
    public void setTransparentIconBackground(boolean transparent) {
    }

    public void setPaintFocusBorder(boolean paintFocusBorder) {
        this.paintFocusBorder = paintFocusBorder;
    }

    public void setDynamicSearchMatchHighlighting(boolean dynamicSearchMatchHighlighting) {
        this.dynamicSearchMatchHighlighting = dynamicSearchMatchHighlighting;
    }

    private Font font(SimpleTextAttributes a) {
        Font base = getFont() != null ? getFont() : new Font(Font.DIALOG, Font.PLAIN, 12);
        return a.getFontStyle() == base.getStyle() ? base : base.deriveFont(a.getFontStyle());
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) return super.getPreferredSize();
        Insets insets = getInsets();
        int width = ipad.left + ipad.right + insets.left + insets.right;
        int height = 0;
        if (icon != null) {
            width += icon.getIconWidth() + iconTextGap;
            height = icon.getIconHeight();
        }
        for (int i = 0; i < fragments.size(); i++) {
            FontMetrics fm = getFontMetrics(font(attributes.get(i)));
            width += fm.stringWidth(fragments.get(i));
            height = Math.max(height, fm.getHeight());
        }
        if (fragments.isEmpty()) height = Math.max(height, getFontMetrics(font(SimpleTextAttributes.REGULAR_ATTRIBUTES)).getHeight());
        return new Dimension(width, height + ipad.top + ipad.bottom + insets.top + insets.bottom);
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        if (isOpaque() && getBackground() != null) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        Insets insets = getInsets();
        int x = insets.left + ipad.left;
        if (icon != null) {
            icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
            x += icon.getIconWidth() + iconTextGap;
        }
        for (int i = 0; i < fragments.size(); i++) {
            SimpleTextAttributes a = attributes.get(i);
            Font font = font(a);
            FontMetrics fm = getFontMetrics(font);
            int w = fm.stringWidth(fragments.get(i));
            if (a.getBgColor() != null && (dynamicSearchMatchHighlighting || (a.getStyle() & SimpleTextAttributes.STYLE_SEARCH_MATCH) == 0)) {
                g.setColor(a.getBgColor());
                g.fillRect(x, 0, w, getHeight());
            }
            Color fg = a.getFgColor() != null ? a.getFgColor() : getForeground();
            g.setColor(fg);
            g.setFont(font);
            int baseline = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
            g.drawString(fragments.get(i), x, baseline);
            // Of the style bits, only bold, italic and underline show here, and the wave colour
            // goes unused; the platform component also draws strikeout and waved text.
            if ((a.getStyle() & SimpleTextAttributes.STYLE_UNDERLINE) != 0) g.drawLine(x, baseline + 1, x + w, baseline + 1);
            x += w;
        }
        if (paintFocusBorder && hasFocus()) {
            g.setColor(getForeground());
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
    }
}
