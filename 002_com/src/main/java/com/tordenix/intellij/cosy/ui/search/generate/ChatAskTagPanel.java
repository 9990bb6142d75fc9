/*
 * Draws an ask tag as a rounded panel with 8-pixel corners and 3-pixel padding, holding the tag's
 * text in a vertically centred 14-point label. getText reads the text back from the stored tag.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import lombok.Getter;

public class ChatAskTagPanel extends RoundRectPanel {

    public static final int DEFAULT_VERTICAL_PADDING = 3;

    JLabel label;

    @Getter
    ChatAskTag tag;

    public ChatAskTagPanel(ChatAskTag tag) {
        setBackground(ColorUtil.getItemSelectionBackground());
        setOpaque(false);
        setLayout(new BorderLayout());
        // A single value pads all four sides by 3 scaled pixels.
        setBorder(JBUI.Borders.empty(DEFAULT_VERTICAL_PADDING));

        label = new JLabel(tag.getText());
        label.setVerticalAlignment(SwingConstants.CENTER);
        label.setForeground(ColorUtil.getTextForegroundColor());
        label.setFont(JBUI.Fonts.label(14f));

        this.tag = tag;
        add(label, BorderLayout.CENTER);

        setCornerRadius(8);
    }

    /**
     * Returns the tag's text, not the label's, so it matches what the constructor received.
     */
    public String getText() {
        return tag.getText();
    }
}
