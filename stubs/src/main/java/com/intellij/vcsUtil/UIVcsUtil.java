// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.vcsUtil;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class UIVcsUtil {
    private UIVcsUtil() {
    }

    /** A panel with the text in its middle. */
    public static JPanel errorPanel(String text, boolean isError) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(text, SwingConstants.CENTER), BorderLayout.CENTER);
        return panel;
    }
}
