// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components.panels;

import javax.swing.JComponent;
import java.awt.LayoutManager;

public class NonOpaquePanel extends Wrapper {
    public NonOpaquePanel() {
        setOpaque(false);
    }

    public NonOpaquePanel(JComponent wrapped) {
        super(wrapped);
        setOpaque(false);
    }

    public NonOpaquePanel(LayoutManager layout) {
        super(layout);
        setOpaque(false);
    }
}
