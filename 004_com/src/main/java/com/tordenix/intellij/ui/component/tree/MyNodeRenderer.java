/*
 * Renderer that first draws a node normally from its descriptor, then replaces the text of an
 * AbstractUpdateableNode that is loading with its label plus a refreshing suffix.
 */
package com.tordenix.intellij.ui.component.tree;

import com.intellij.ide.util.treeView.NodeRenderer;

import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;

public class MyNodeRenderer extends NodeRenderer {

    @Override
    public void customizeCellRenderer(@NotNull JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
        if (value instanceof AbstractUpdateableNode) {
            AbstractUpdateableNode<?> node = (AbstractUpdateableNode<?>) value;
            if (node.isUpdating()) {
                // clear drops the icon and text set by the superclass, so the icon is set again
                // when the node has one.
                clear();
                if (node.getIcon() != null) {
                    setIcon(node.getIcon());
                }
                append(node.toString() + " is refreshing...");
            }
        }
    }
}
