/*
 * Reserves blank vertical space of a fixed height between the parts of a chat card. The
 * constructor sets an inner panel's preferred height to the given value and paints it and the
 * outer panel with the card's child background color. Text updates are ignored, and the host
 * receives the inner panel from getComponent.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JPanel;

public class EmptyComponent extends JPanel implements MarkdownComponent {
    /**
     * 基础组件
     */
    private final JPanel baseComponent = new JPanel(new BorderLayout());

    public EmptyComponent(int height) {
        super(new BorderLayout());
        // Width 0 and the given height, so the strut only pads vertically while the layout decides
        // the width.
        baseComponent.setPreferredSize(new Dimension(0, height));
        baseComponent.add(Box.createHorizontalStrut(height), BorderLayout.CENTER);
        this.add(baseComponent, BorderLayout.CENTER);
        // Colors are set once here, so later theme changes do not reach this spacer.
        SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getChatCardChildBackgroundColor()));
    }

    @Override
    public void updateText(String text, String language, boolean isCompleted) {
        // Empty component, no text to update
    }

    @Override
    public Component getComponent() {
        // Hands out the inner panel rather than this outer panel, so the host lays out only the
        // spacer.
        return this.baseComponent;
    }
}
