// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import java.awt.Graphics;

/** A tree that shows its empty text while it has no rows. */
public class Tree extends JTree implements ComponentWithEmptyText {
    private final StatusText emptyText = new StatusText(this) {
        @Override
        protected boolean isStatusVisible() {
            return getRowCount() == 0;
        }
    };

    public Tree() {
        this(new DefaultTreeModel(new DefaultMutableTreeNode()));
    }

    public Tree(TreeModel treemodel) {
        super(treemodel);
    }

    public Tree(TreeNode root) {
        super(root);
    }

    /** A test of the selected nodes getSelectedNodes keeps. */
    public interface NodeFilter<T> {
        boolean accept(T node);
    }

    /** The selected nodes of the type that the filter (if any) accepts, in selection order. */
    @SuppressWarnings("unchecked")
    public <T> T[] getSelectedNodes(Class<T> nodeType, NodeFilter<? super T> filter) {
        java.util.List<T> nodes = new java.util.ArrayList<>();
        javax.swing.tree.TreePath[] paths = getSelectionPaths();
        if (paths != null) {
            for (javax.swing.tree.TreePath path : paths) {
                Object last = path.getLastPathComponent();
                if (nodeType.isInstance(last) && (filter == null || filter.accept(nodeType.cast(last)))) nodes.add(nodeType.cast(last));
            }
        }
        return nodes.toArray((T[]) java.lang.reflect.Array.newInstance(nodeType, 0));
    }

    /** A right click selects the row under it first (unless it is selected), so a popup handler acts on that node. */
    @Override
    protected void processMouseEvent(java.awt.event.MouseEvent e) {
        javax.swing.tree.TreePath path = e.isPopupTrigger() ? getPathForLocation(e.getX(), e.getY()) : null;
        if (path != null && !isPathSelected(path)) setSelectionPath(path);
        super.processMouseEvent(e);
    }

    @Override
    public StatusText getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        emptyText.paint(this, g);
    }
}
