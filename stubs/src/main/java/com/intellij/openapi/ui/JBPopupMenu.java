// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.ui;

import javax.swing.JPopupMenu;

public class JBPopupMenu extends JPopupMenu {
    public JBPopupMenu() {
    }

    public JBPopupMenu(String label) {
        super(label);
    }
}
