package com.tordenix.intellij.project.observer.window.element;

import javax.swing.JComponent;
import javax.swing.JLabel;

/** A machine of the observer's machine table, by its addresses. */
public class MachineTableNamePanel {
    private final JLabel label;

    public MachineTableNamePanel(String ip) {
        label = new JLabel(ip);
    }

    public JComponent getComponent() {
        return label;
    }
}
