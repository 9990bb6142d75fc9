/*
 * Mirrors a TaskItem hierarchy as Swing tree nodes: each node keeps its TaskItem, and the
 * constructor recursively adds one child node per child item, so building the root builds the
 * whole subtree.
 */
package com.tordenix.intellij.cosy.ui.search.component.tree;

import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskItem;

import javax.swing.tree.DefaultMutableTreeNode;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;

public class CustomTreeNode extends DefaultMutableTreeNode {
    private static final long serialVersionUID = 2490423368228699894L;
    @Getter
    private final TaskItem treeNode;

    /**
     * 构建树
     *
     * @param treeNode 当前节点数据
     */
    public CustomTreeNode(TaskItem treeNode) {
        this.treeNode = treeNode;
        // 如果treeNode的childNodes's size >0  则继续递归，构建子树
        if (CollectionUtils.isNotEmpty(treeNode.getChildren())) {
            for (TaskItem child : treeNode.getChildren()) {
                add(new CustomTreeNode(child));
            }
        }
    }
}
