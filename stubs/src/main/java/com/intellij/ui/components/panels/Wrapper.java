// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components.panels;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.LayoutManager;

/** A panel holding one component, its content, that fills it. */
public class Wrapper extends JPanel {
    public Wrapper() {
        super(new BorderLayout());
    }

    public Wrapper(JComponent wrapped) {
        this();
        setContent(wrapped);
    }

    public Wrapper(LayoutManager layout) {
        super(layout);
    }

    public void setContent(JComponent wrapped) {
        removeAll();
        if (wrapped != null) add(wrapped, getLayout() instanceof BorderLayout ? BorderLayout.CENTER : null);
        revalidate();
        repaint();
    }
}
