// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JPasswordField;
import java.awt.Graphics;

public class JBPasswordField extends JPasswordField implements ComponentWithEmptyText {
    private final StatusText emptyText = new TextComponentEmptyText(this);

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
