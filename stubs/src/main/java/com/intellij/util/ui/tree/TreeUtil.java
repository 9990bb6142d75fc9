// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.ui.tree;

import javax.swing.JTree;

public final class TreeUtil {
    private TreeUtil() {
    }

    /** Expands every row, including the rows that expanding shows. */
    public static void expandAll(JTree tree) {
        for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
    }
}
