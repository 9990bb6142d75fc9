/*
 * Builds one option row: an icon and text label on the left, and a muted shortcut hint label on
 * the right, with a fixed size of 170x30. While the pointer is over either label the row shows the
 * selection background, and on exit it returns to the background it had at construction. Click
 * handlers are attached to each child label, so a handler receives the label that was clicked.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class NesHoverOption extends RoundRectPanel {
    JLabel textLabel;
    JLabel hintLabel;
    /**
     * Captured once in the constructor, before any hover, and restored on every mouse exit.
     */
    Color backgroundColor;

    public NesHoverOption(Icon icon, String text) {
        // Delegates with an empty hint, so the right-hand label starts with no text.
        this(icon, text, "");
    }

    public NesHoverOption(Icon icon, String text, String hint) {
        super(new BorderLayout());

        setCornerRadius(8);
        setBorder(BorderFactory.createEmptyBorder(6, 4, 6, 4));
        // A fixed preferred size keeps every row the same width, whatever its text length.
        setPreferredSize(new Dimension(170, 30));

        this.textLabel = new JLabel(text);
        textLabel.setIcon(icon);
        textLabel.setOpaque(false);
        textLabel.setFont(textLabel.getFont().deriveFont(13f));
        textLabel.setBorder(JBUI.Borders.empty(4));
        add(textLabel, BorderLayout.WEST);

        this.hintLabel = new JLabel(hint);
        hintLabel.setFont(hintLabel.getFont().deriveFont(13f));
        hintLabel.setBorder(JBUI.Borders.empty(4));
        hintLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        add(hintLabel, BorderLayout.EAST);

        // Read after the layout and labels are set up but before any listener exists, so this is
        // the colour the row has before any hover.
        backgroundColor = getBackground();

        setupListeners();

    }

    private void setupListeners() {
        // The listeners sit on the child labels rather than on the row. Moving from one label to
        // the other therefore fires an exit and then an enter, which restores and then
        // re-highlights the background.
        SwingUtil.foreachChildComponent(this, cp -> {
            cp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            cp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    setBackground(ColorUtil.getItemSelectionBackground());
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    setBackground(backgroundColor);
                }
            });
        });
    }

    /**
     * Adds a separate listener to each child, so each call registers the handler again. The
     * JComponent cast holds here because both children are JLabels.
     */
    public void addClickHandler(Consumer<JComponent> handler) {
        SwingUtil.foreachChildComponent(this, c -> {
            JComponent cp = (JComponent) c;
            cp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    handler.accept(cp);
                }
            });
        });
    }

    /**
     * Replaces only the right-hand text, which NesHoverPanel fills with the current shortcut.
     */
    public void setHint(String hint) {
        hintLabel.setText(hint);
    }
}
