// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;
import java.awt.Graphics;

/** A text field that shows its empty text while it is empty. */
public class JBTextField extends JTextField implements ComponentWithEmptyText {
    private final StatusText emptyText = new TextComponentEmptyText(this);

    public JBTextField() {
    }

    public JBTextField(int columns) {
        super(columns);
    }

    public JBTextField(String text) {
        super(text);
    }

    public JBTextField(String text, int columns) {
        super(text, columns);
    }

    @Override
    public StatusText getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        emptyText.paint(this, g);
    }
}
