/*
 * Base IDE tree that ties the node classes together. Its renderer draws each node's descriptor and
 * refresh state, and expanding an AbstractUpdateableNode starts its lazy load. A double click on a
 * selected AbstractLeafNode runs that node's double-click action, and a right click shows the
 * first selected node's action group as a popup menu.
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
        // A non-opaque renderer and icon let the tree's own background and selection painting show
        // through.
        cellRenderer.setOpaque(false);
        cellRenderer.setIconOpaque(false);
        cellRenderer.setTransparentIconBackground(true);
        setCellRenderer(cellRenderer);

        addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                TreePath path = event.getPath();
                // update returns at once when the node is already loaded or loading, so expanding
                // it again keeps its existing children.
                if (path.getLastPathComponent() instanceof AbstractUpdateableNode) {
                    AbstractUpdateableNode<?> node = (AbstractUpdateableNode<?>) path.getLastPathComponent();
                    node.update();
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {

            }
        });

        addMouseListener(new PopupHandler() {
            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                if (e.isConsumed()) { return; }
                // When several nodes are selected only the first counts; with no selection nothing
                // happens.
                AbstractNode<?>[] nodes = getSelectedNodes(AbstractNode.class, null);
                if (nodes.length == 0) {
                    return;
                }
                AbstractNode<?> node = nodes[0];
                // Only a double click on an AbstractLeafNode runs its action, and the event is
                // then consumed.
                if (e.getClickCount() == 2) {
                    if (node instanceof AbstractLeafNode) {
                        AbstractLeafNode<?> leaf = (AbstractLeafNode<?>) node;
                        leaf.getDoubleClickAction().actionPerformed();
                        e.consume();
                    }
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
                // A node with an empty action group gets no popup; every AbstractUpdateableNode
                // has at least its Refresh action.
                if (actionGroup.getChildren(null).length == 0) {
                    return;
                }
                ActionManager actionManager = ActionManager.getInstance();
                // The node's label text becomes the popup's place name.
                actionManager.createActionPopupMenu("" + node.toString() + " actions", actionGroup).
                        getComponent().show(comp, x, y);
            }
        });
    }
}
