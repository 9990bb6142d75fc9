// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTextArea;
import java.awt.Graphics;

public class JBTextArea extends JTextArea implements ComponentWithEmptyText {
    private final StatusText emptyText = new TextComponentEmptyText(this);

    public JBTextArea() {
    }

    public JBTextArea(String text) {
        super(text);
    }

    public JBTextArea(int rows, int columns) {
        super(rows, columns);
    }

    public JBTextArea(String text, int rows, int columns) {
        super(text, rows, columns);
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
