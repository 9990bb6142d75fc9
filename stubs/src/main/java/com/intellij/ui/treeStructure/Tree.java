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
