// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.packageDependencies.ui;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/** A file tree's model; the file counts only label the real one's nodes and are not kept here. */
public class TreeModel extends DefaultTreeModel {
    public TreeModel(TreeNode root, int markedFileCount, int totalFileCount) {
        super(root);
    }
}
