/*
 * Base tree that adds lazy loading and mouse behaviour to a drag-and-drop aware tree. Nodes that
 * can update are refreshed just before they expand. A double-click on a leaf runs that leaf's own
 * action, and the popup menu comes from the first selected node's action group. A transparent
 * renderer draws the rows.
 */
package com.tordenix.intellij.ui.component.tree;

import com.intellij.ide.dnd.aware.DnDAwareTree;
import com.intellij.ide.util.treeView.NodeRenderer;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.ui.PopupHandler;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.TreePath;

public abstract class MyAbstractTree extends DnDAwareTree {
    public MyAbstractTree() {
        NodeRenderer cellRenderer = new MyNodeRenderer();
        // Turning off opacity for the renderer and its icon lets the tree background and selection
        // show through instead of a solid cell.
        cellRenderer.setOpaque(false);
        cellRenderer.setIconOpaque(false);
        cellRenderer.setTransparentIconBackground(true);
        setCellRenderer(cellRenderer);
        addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                TreePath path = event.getPath();
                if (path.getLastPathComponent() instanceof AbstractUpdateableNode) {
                    AbstractUpdateableNode<?> node = (AbstractUpdateableNode<?>) path.getLastPathComponent();
                    // This runs before the children are shown, so an updateable node can fill or
                    // refresh its children as it opens; nodes of other types expand unchanged.
                    node.update();
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) { }
        });
        addMouseListener(new PopupHandler() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // The parent handles popup triggers first; if it consumed the event, double-click
                // handling is skipped.
                super.mouseReleased(e);
                if (e.isConsumed()) {
                    return;
                }
                AbstractNode<?>[] nodes = getSelectedNodes(AbstractNode.class, null);
                if (nodes.length == 0) {
                    return;
                }
                AbstractNode<?> node = nodes[0];
                if (e.getClickCount() == 2 && node instanceof AbstractLeafNode) {
                    AbstractLeafNode<?> leaf = (AbstractLeafNode<?>) node;
                    leaf.getDoubleClickAction().actionPerformed();
                    // Consuming the event marks the double-click as handled so later listeners do
                    // not act on it again.
                    e.consume();
                }
            }

            @Override
            public void invokePopup(Component comp, int x, int y) {
                AbstractNode<?>[] nodes = getSelectedNodes(AbstractNode.class, null);
                if (nodes.length == 0) {
                    return;
                }
                AbstractNode<?> node = nodes[0];
                ActionGroup actionGroup = node.getActionGroup();
                // An empty group shows no menu at all rather than an empty popup.
                if (actionGroup.getChildren(null).length == 0) {
                    return;
                }
                ActionManager actionManager = ActionManager.getInstance();
                actionManager.createActionPopupMenu(node.toString() + " actions", actionGroup).getComponent().show(comp, x, y);
            }
        });
    }
}
