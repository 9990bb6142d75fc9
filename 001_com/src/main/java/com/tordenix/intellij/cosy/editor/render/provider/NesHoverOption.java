/*
 * Builds a clickable, menu-like row: a rounded panel with an icon-and-text label on the left and a
 * dimmer hint label on the right, preferred size 170 by 30. Hover highlighting and click handling
 * are attached to the components visited by SwingUtil.foreachChildComponent, not through a single
 * panel-level listener, so the labels must already be added when those listeners are installed. On
 * mouse exit the panel goes back to the background saved at construction, and setHint changes only
 * the right-hand label's text.
 */
package com.tordenix.intellij.cosy.editor.render.provider;

import com.tordenix.intellij.cosy.constants.CosyKey;
import com.tordenix.intellij.cosy.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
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
     * Captured once at construction; mouseExited always restores this value, so any background a
     * caller sets later is overwritten on the next exit.
     */
    Color backgroundColor;

    public NesHoverOption(Icon icon, String text) {
        // Delegates with an empty hint, so the east label still exists but shows no text.
        this(icon, text, "");
    }

    public NesHoverOption(Icon icon, String text, String hint) {
        super(new BorderLayout());
        setCornerRadius(8);
        setBorder(BorderFactory.createEmptyBorder(6, 4, 6, 4));
        setPreferredSize(new Dimension(170, 30));

        textLabel = new JLabel(text);
        textLabel.setIcon(icon);
        textLabel.setOpaque(false);
        textLabel.setFont(textLabel.getFont().deriveFont(CosyKey.textFontSize.floatValue()));
        textLabel.setBorder(JBUI.Borders.empty((int) 4));
        this.add(textLabel, BorderLayout.WEST);

        hintLabel = new JLabel(hint);
        hintLabel.setFont(hintLabel.getFont().deriveFont(CosyKey.textFontSize.floatValue()));
        hintLabel.setBorder(JBUI.Borders.empty((int) 4));
        hintLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        this.add(hintLabel, BorderLayout.EAST);

        backgroundColor = getBackground();
        // Must run after both labels are added, because listeners go only onto the child
        // components visited at this moment.
        setupListeners();
    }

    private void setupListeners() {
        SwingUtil.foreachChildComponent(this, cp -> {
            cp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            cp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    // This calls the enclosing panel's setBackground, not the label's; the text
                    // label is non-opaque, so the panel colour shows through it.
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
     * Each child component gets its own listener, and the handler receives the component that was
     * actually clicked, not this panel. Calling this more than once stacks handlers rather than
     * replacing them.
     */
    public void addClickHandler(Consumer<JComponent> handler) {
        SwingUtil.foreachChildComponent(this, cp -> {
            cp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    handler.accept(cp);
                }
            });
        });
    }

    public void setHint(String hint) {
        hintLabel.setText(hint);
    }

}
