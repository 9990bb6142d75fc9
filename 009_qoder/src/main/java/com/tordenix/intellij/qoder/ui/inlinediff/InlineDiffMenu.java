/*
 * Builds a small Swing panel holding a toolbar with two buttons labelled diff and view. The
 * constructor runs $$$setupUI$$$, which creates panel1 with a one-cell grid and a titled border,
 * anchors the toolbar at the bottom of that cell and adds both buttons. $$$getRootComponent$$$
 * returns panel1.
 */
package com.tordenix.intellij.qoder.ui.inlinediff;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

public class InlineDiffMenu extends JPanel {
    private JPanel panel1;
    private JButton diff;
    private JButton view;

    public InlineDiffMenu() {
        $$$setupUI$$$();
    }

    private void $$$setupUI$$$() {
        panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.setBorder(BorderFactory.createTitledBorder(null, "refdsafdsafds", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JToolBar toolBar1 = new JToolBar();
        // The toolbar may grow horizontally but keeps a fixed vertical size policy. Its preferred
        // height is 20 pixels, and the width of -1 leaves the width to the layout.
        panel1.add(toolBar1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_SOUTH, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(-1, 20), null));
        diff = new JButton();
        diff.setText("diff");
        toolBar1.add(diff);
        view = new JButton();
        view.setText("view");
        toolBar1.add(view);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel1;
    }

}
