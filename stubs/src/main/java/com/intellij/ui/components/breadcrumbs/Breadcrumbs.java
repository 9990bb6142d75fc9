// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.components.breadcrumbs;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.FlowLayout;

/** A path of crumbs shown in a row, separated by arrows. */
public class Breadcrumbs extends JComponent {
    public Breadcrumbs() {
        setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
    }

    public void setCrumbs(Iterable<? extends Crumb> crumbs) {
        removeAll();
        for (Crumb crumb : crumbs) {
            if (getComponentCount() > 0) add(new JLabel("›"));
            JLabel label = new JLabel(crumb.getText(), crumb.getIcon(), JLabel.LEFT);
            label.setToolTipText(crumb.getTooltip());
            add(label);
        }
        revalidate();
        repaint();
    }
}
