// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components.panels;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class OpaquePanel extends JPanel {
    public OpaquePanel() {
        setOpaque(true);
    }

    public OpaquePanel(LayoutManager layout) {
        super(layout);
        setOpaque(true);
    }
}
