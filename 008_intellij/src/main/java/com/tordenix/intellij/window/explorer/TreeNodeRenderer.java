/*
 * Renders tree rows: after the default rendering, a Node value's text is replaced by the node's
 * own icon, tooltip and label, with a loading prefix for a RefreshableNode.
 */
package com.tordenix.intellij.window.explorer;

import com.tordenix.intellij.window.explorer.node.Node;
import com.tordenix.intellij.window.explorer.node.RefreshableNode;
import com.intellij.ide.util.treeView.NodeRenderer;

import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;

public class TreeNodeRenderer extends NodeRenderer {
    @Override
    public void customizeCellRenderer(@NotNull final JTree tree, final Object value,
                                      final boolean selected, final boolean expanded,
                                      final boolean leaf, final int row,
                                      final boolean hasFocus) {
        super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value == null) {
            return;
        }
        if (value instanceof Node) {
            // Clears the text that super appended, so the label is not shown twice; values that
            // are not a Node keep the default rendering.
            clear();
            setIcon(((Node)value).getIcon());
            setToolTipText((((Node)value).getToolTipText()));
            // While a refreshable node is loading, a node labelled "Host" shows as "Refreshing
            // Host".
            if (value instanceof RefreshableNode && ((RefreshableNode)value).getLoading()) {
                append("Refreshing " + value.toString());
            } else {
                append(value.toString());
            }
        }
    }
}
