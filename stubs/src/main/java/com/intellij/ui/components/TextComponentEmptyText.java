// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.StatusText;

import javax.swing.text.JTextComponent;

/** The text shown in an empty text field or area that has no focus. */
class TextComponentEmptyText extends StatusText {
    private final JTextComponent owner;

    TextComponentEmptyText(JTextComponent owner) {
        super(owner);
        this.owner = owner;
        clear();
    }

    @Override
    protected boolean isStatusVisible() {
        return owner.getDocument().getLength() == 0 && !owner.isFocusOwner();
    }

    @Override
    protected java.awt.Rectangle adjustComponentBounds(javax.swing.JComponent component, java.awt.Rectangle bounds) {
        java.awt.Insets insets = owner.getInsets();
        java.awt.Dimension size = component.getPreferredSize();
        return new java.awt.Rectangle(insets.left, insets.top, size.width, size.height);
    }
}
