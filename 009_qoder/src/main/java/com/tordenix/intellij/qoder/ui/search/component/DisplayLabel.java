/*
 * A rounded tag made of a RoundRectPanel that holds one JLabel in its centre, with a fixed 24 px
 * height, a 12pt font and an 8 px corner radius. Text, icon, tooltip, foreground colour and mouse
 * listeners are forwarded to the inner label instead of the panel. The separator flag, extra data,
 * chat task and bundle key are only stored here for callers to attach to the tag and read back.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class DisplayLabel extends RoundRectPanel {

    /**
     * Default padding of 4 px vertical and 8 px horizontal, applied by the four-argument
     * constructor.
     */
    public static final int DEFAULT_VERTICAL_PADDING = 4;

    public static final int DEFAULT_HORIZONTAL_PADDING = 8;

    private static final int TAG_HEIGHT = 24;

    JLabel label;

    boolean separator = false;
    Object extraData;

    String chatTask;

    String bundleKey;

    public DisplayLabel(String text, Color bgColor, Color textColor) {
        this(text, null, bgColor, textColor);
    }

    public DisplayLabel(String text, Icon icon, Color bgColor, Color textColor) {
        this(text, icon, bgColor, textColor, JBUI.Borders.empty(DEFAULT_VERTICAL_PADDING, DEFAULT_HORIZONTAL_PADDING));
    }

    /**
     * A null bgColor keeps the inherited background, a null border keeps the default border, and a
     * null textColor keeps the label's default colour.
     */
    public DisplayLabel(String text, Icon icon, Color bgColor, Color textColor, Border border) {

        if (bgColor != null) {
            setBackground(bgColor);
        }
        // The panel is non-opaque even when a background is set, so Swing's default rectangular
        // background fill is skipped.
        setOpaque(false);
        setLayout(new BorderLayout());
        if (border != null) {
            setBorder(border);
        }

        // A null text with an icon gives an icon-only label; with text, the icon and text are
        // left-aligned together.
        if (icon != null) {
            if (text == null) {
                this.label = new JLabel(icon);
            } else {
                this.label = new JLabel(text, icon, SwingConstants.LEFT);
            }
        } else {
            this.label = new JLabel(text);
        }
        label.setVerticalAlignment(SwingConstants.CENTER);

        if (textColor != null) {
            label.setForeground(textColor);
        }
        // The font is re-derived at 12pt from the label's current font, and a 2 px bottom inset
        // lifts the text slightly.
        label.setFont(label.getFont().deriveFont(12f));
        label.setBorder(JBUI.Borders.emptyBottom(2));

        add(label, BorderLayout.CENTER);
        setCornerRadius(8);

    }

    public void setForegroundTextColor(Color color) {
        label.setForeground(color);
    }


    /**
     * Listeners go on the inner label, so clicks on the padding around it do not reach them.
     */
    public void addLabelMouseListener(MouseListener l) {
        label.addMouseListener(l);
    }

    public void removeLabelMouseListener(MouseListener l) {
        label.removeMouseListener(l);
    }

    /**
     * The tooltip is set on the label, not the panel, so hovering the padding shows none.
     */
    @Override
    public void setToolTipText(String text) {
        label.setToolTipText(text);
    }

    public String getText() {
        return label.getText();
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        dim.height = TAG_HEIGHT;
        return dim;
    }

    /**
     * This flag and the fields below are only stored and returned; nothing in this class uses them
     * for layout or painting.
     */
    public boolean isSeparator() {
        return separator;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;

    }

    public String getChatTask() {
        return chatTask;
    }

    public void setChatTask(String chatTask) {
        this.chatTask = chatTask;
    }

    public String getBundleKey() {
        return bundleKey;
    }

    public void setBundleKey(String bundleKey) {
        this.bundleKey = bundleKey;
    }
}
