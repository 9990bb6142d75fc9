// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;
import java.awt.Dimension;

/** An empty cell of a form's grid, which takes the space its size policies let it. */
public class Spacer extends JComponent {
    @Override
    public Dimension getMinimumSize() {
        return new Dimension(0, 0);
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(0, 0);
    }
}
