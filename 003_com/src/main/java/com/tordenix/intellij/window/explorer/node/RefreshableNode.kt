/*
 * Reloads a tree node's children on demand: refresh shows the node reloading, loads new children
 * via getNewChildren in a background task, then through invokeLater replaces the old children and
 * expands the node. The loading flag, set before the task and cleared when it ends, makes a second
 * refresh return early while one is running. getPath builds the root-to-node path used for the
 * expansion.
 */
package com.tordenix.intellij.window.explorer.node

import com.tordenix.intellij.util.ExecutionUtils
import com.intellij.openapi.ui.Messages

import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath

abstract class RefreshableNode<T> (userObject: T, iconStr: String?, tree: JTree): Node<T>(userObject, iconStr, tree) {

    private var initialized = false
    var loading = false

    // loads the child nodes; called from a background task
    abstract fun getNewChildren(): List<Node<*>?>

    open fun refresh() {
        initialized = true
        if (loading) return
        loading = true
        val model = tree.model as DefaultTreeModel

        ExecutionUtils.invokeAndWait { model.reload(this) }

        var newChildren: List<Node<*>?>? = null
        ExecutionUtils.runInBackground (null, "$this is running", true, true, "") {
            try {
                newChildren = getNewChildren()
            } catch (e: Exception) {
                Messages.showErrorDialog(e.message, "Error")
                // Cleared here because the invokeLater block, which otherwise resets the flag,
                // never runs when loading fails.
                loading = false
                return@runInBackground
            }

            ExecutionUtils.invokeLater {
                try {
                    removeAllChildren();
                    newChildren!!.forEach(::add);
                    tree.expandPath(getPath(this))
                } catch (e: Exception) {
                    Messages.showErrorDialog(e.message, "Error")
                } finally {
                    loading = false
                    model.reload(this)
                }
            }
        }
    }

    private fun getPath(treeNode: TreeNode): TreePath? {
        val nodes: MutableList<TreeNode> = java.util.ArrayList()
        nodes.add(treeNode)
        var node: TreeNode? = treeNode.parent
        while (node != null) {
            // Inserting at index 0 keeps the list root first, e.g. root, folder, then this node.
            nodes.add(0, node)
            node = node.parent
        }
        return if (nodes.isNotEmpty()) TreePath(nodes.toTypedArray()) else null
    }

}
