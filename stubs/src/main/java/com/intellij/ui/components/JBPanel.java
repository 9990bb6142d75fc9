// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class JBPanel<T extends JBPanel> extends JPanel {
    public JBPanel() {
    }

    public JBPanel(LayoutManager layout) {
        super(layout);
    }
}
