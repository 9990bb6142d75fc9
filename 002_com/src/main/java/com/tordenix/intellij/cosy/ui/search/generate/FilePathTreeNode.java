/*
 * Builds a single-branch Swing tree of the directories that lie between a file and the project
 * base directory, with the file as the deepest leaf, and shortens long branches for display. The
 * constructor climbs parent directories through buildPathTree, placing each new ancestor node
 * above the previous one. truncateTree then relinks the chain when it holds more than eight nodes
 * and marks one node as a placeholder. getRoot returns the topmost ancestor, and getLevel returns
 * how many nodes the chain held before it was shortened.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class FilePathTreeNode implements TreeNode {
    private VirtualFile file;
    private Vector<TreeNode> children;
    private TreeNode parent;

    private FilePathTreeNode root;

    /**
     * Node count of the chain built for this node: it starts at 1 for the file itself and goes up
     * by one for each ancestor added.
     */
    private int level;

    /**
     * Only truncateTree sets this, on the node that stands in for the directories it skips.
     */
    private Boolean isPlaceholder = false;

    public FilePathTreeNode(VirtualFile file, Project project) {
        this.file = file;
        this.children = new Vector();
        this.level = 1;
        root = buildPathTree(this, project);
        // The returned node is discarded, because truncation works by changing the children of
        // nodes inside the chain.
        truncateTree(root);
    }

    @Override
    public TreeNode getChildAt(int childIndex) {
        return children.get(childIndex);
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    @Override
    public int getIndex(TreeNode node) {
        if (node == null) {
            throw new IllegalArgumentException("argument is null");
        }

        if (children.size() == 0) {
            return -1;
        }

        return children.indexOf(node);
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return children.isEmpty();
    }

    public boolean isPlaceHolder() {
        return isPlaceholder;
    }

    @Override
    public Enumeration<? extends TreeNode> children() {
        if (children == null) {
            return DefaultMutableTreeNode.EMPTY_ENUMERATION;
        } else {
            return children.elements();
        }
    }

    public FilePathTreeNode getRoot() {
        return root;
    }

    public VirtualFile getFile() {
        return file;
    }

    public int getLevel() {
        return level;
    }

    private FilePathTreeNode buildPathTree(FilePathTreeNode currentFileNode, Project project) {
        if (currentFileNode.file == null) {
            return currentFileNode;
        }

        VirtualFile parent = currentFileNode.file.getParent();
        // Climbing stops below the project base directory, so the base directory never becomes a
        // node. If getBasePath is null, the comparison never matches and climbing goes on up to
        // the filesystem root.
        if (parent != null && !parent.getPath().equals(project.getBasePath())) {
            level++;
            // The ancestor is created through this same constructor, so it climbs and builds its
            // own chain before it is linked here as the new parent.
            FilePathTreeNode parentNode = new FilePathTreeNode(parent, project);
            parentNode.children = new Vector();
            parentNode.children.add(currentFileNode);
            currentFileNode.parent = parentNode;

            return buildPathTree(parentNode, project);
        } else {
            return currentFileNode;
        }
    }

    /**
     * 超过8层进行节点省略
     * @param rootFileNode
     */
    private FilePathTreeNode truncateTree(FilePathTreeNode rootFileNode) {
        if (level <= 8) {
            return rootFileNode;
        }

        FilePathTreeNode currentNode = rootFileNode;
        FilePathTreeNode middleNode = null;
        // Each step moves down one child, so index 0 reaches the leaf. For level 10 the depths run
        // from 0 to 9. The depth-4 node (index 5) becomes the placeholder, and at index 2 it is
        // linked to the depth-7 node. This hides depths 5 and 6 and leaves eight visible nodes.
        for (int index = level - 2; index >= 0; index--) {
            currentNode = (FilePathTreeNode) currentNode.getChildAt(0);
            if (currentNode == null) {
                return rootFileNode;
            }
            if (index == (level - 5)) {
                middleNode = currentNode;
                middleNode.isPlaceholder = true;
            } else if (index == 2) {
                if (middleNode == null) {
                    return rootFileNode;
                }
                middleNode.children = new Vector();
                middleNode.children.add(currentNode);
            }
        }
        return rootFileNode;
    }
}
