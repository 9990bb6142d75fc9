/*
 * Builds a single chain of a file's ancestor directories, from just below the project base
 * directory down to the file itself as the leaf, and exposes it through Swing's TreeNode
 * interface. buildPathTree climbs parents and links each new parent node above the current one,
 * counting the chain length in level. getRoot returns the topmost node. When the chain is longer
 * than 8 nodes, truncateTree marks one node as a placeholder and links it straight to a deeper
 * node, so the visible path keeps 8 nodes.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

public class FilePathTreeNode implements TreeNode {
    private VirtualFile file;
    /**
     * In chains built here, each node holds at most one child.
     */
    private Vector<TreeNode> children;
    private TreeNode parent;

    private FilePathTreeNode root;
    /**
     * The number of nodes from the root down to this file, counting both ends. It is 1 when the
     * file's parent is the base directory or the file has no parent.
     */
    private int level;
    private Boolean isPlaceholder = false;
    public FilePathTreeNode(VirtualFile file, Project project) {
        this.file = file;
        children = new Vector<>();
        level = 1;
        root = buildPathTree(this, project);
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
        }
        return children.elements();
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

    /**
     * Example with base /p and file /p/a/b/c.txt: the parent /p/a/b becomes node b (level 2), its
     * parent /p/a becomes node a (level 3), and the next parent /p equals the base, so the chain
     * stops at a, giving a→b→c.txt. The base is matched by exact path string, so a file outside
     * the base climbs until getParent returns null.
     */
    private FilePathTreeNode buildPathTree(FilePathTreeNode currentFileNode, Project project) {
        if (currentFileNode.file == null) {
            return currentFileNode;
        }
        VirtualFile parent = currentFileNode.file.getParent();
        if (parent == null) {
            return currentFileNode;
        }
        if (parent.getPath().equals(project.getBasePath())) {
            return currentFileNode;
        }
        level++;
        // The parent node's own constructor builds a chain of its own. Here its children are reset
        // to hold only the current node, which links the chain built by this call.
        FilePathTreeNode parentNode = new FilePathTreeNode(parent, project);
        parentNode.children = new Vector<>();
        parentNode.children.add(currentFileNode);
        currentFileNode.parent = parentNode;
        return buildPathTree(parentNode, project);
    }
    /**
     * With level L above 8, the walk counts the root as node 1. Node 5 is marked as the
     * placeholder, and its only child becomes node L-2. For L=10 the visible path is nodes 1–4,
     * the placeholder, then 8, 9 and 10. For L=9 it is nodes 1–4, the placeholder, then 7, 8 and
     * 9.
     */
    private FilePathTreeNode truncateTree(FilePathTreeNode rootFileNode) {
        if (level <= 8) {
            return rootFileNode;
        }
        FilePathTreeNode currentNode = rootFileNode;
        FilePathTreeNode middleNode = null;
        for (int index = level - 2; index >= 0; index--) {
            currentNode = (FilePathTreeNode) currentNode.getChildAt(0);
            if (currentNode == null) {
                return rootFileNode;
            }
            if (index == level - 5) {
                middleNode = currentNode;
                middleNode.isPlaceholder = true;
            } else if (index == 2) {
                if (middleNode == null) {
                    return rootFileNode;
                }
                middleNode.children = new Vector<>();
                middleNode.children.add(currentNode);
            }
        }
        return rootFileNode;
    }
}
