/*
 * Renderer that draws a row normally and then, for an updateable node that reports it is updating,
 * replaces that row with the node's icon and its text followed by " is refreshing...".
 */
package com.tordenix.intellij.ui.component.tree;

import com.intellij.ide.util.treeView.NodeRenderer;

import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;

public class MyNodeRenderer extends NodeRenderer {
    @Override
    public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        if ((value instanceof AbstractUpdateableNode) && ((AbstractUpdateableNode) value).isUpdating()) {
            AbstractUpdateableNode<?> node = (AbstractUpdateableNode<?>) value;
            // Clearing drops the fragments the default rendering appended, so only the refreshing
            // message remains.
            clear();
            if (node.getIcon() != null) {
                setIcon(node.getIcon());
            }
            append(node.toString() + " is refreshing...");
        }

    }

}
