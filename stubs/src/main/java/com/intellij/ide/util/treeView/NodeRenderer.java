// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.treeView;

import com.intellij.ui.ColoredTreeCellRenderer;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/** Renders a tree node: the icon and text of the NodeDescriptor it holds, else the value's text. */
public class NodeRenderer extends ColoredTreeCellRenderer {
    @Override
    public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Object shown = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
        if (shown instanceof NodeDescriptor) setIcon(((NodeDescriptor<?>) shown).getIcon());
        if (shown != null) append(shown.toString());
    }
}
