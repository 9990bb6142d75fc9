package com.tordenix.intellij.window.explorer.node

import com.tordenix.intellij.window.explorer.action.BaseNodeAction
import com.tordenix.intellij.window.explorer.action.BaseNodeMenuAction

import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode

/**
 *  extend this class to add your custom node
 *  @param userObject the object used to store user data for the node
 *  @param iconStr the icon string used to display the node
 *  @param tree     the tree outer to the node
 */
open class Node<T>(userObject: T, iconStr: String? = null, val tree: JTree)
    : DefaultMutableTreeNode(userObject) {

    /**
     *  the image icon used to display the node
     */
    val icon: Icon? = if (iconStr != null)
        /**
         * getResource is resolved against Node's class, so iconStr must name a resource visible
         * from it.
         */
        ImageIcon(Node::class.java.getResource(iconStr)) else null

    /**
     * the action performed when you click node with left button
     */
    var leftClickAction: BaseNodeAction = BaseNodeAction.NO_ACTION

    /**
     * the action performed when you double-click node with left button
     */
    var doubleClickAction: BaseNodeAction = BaseNodeAction.NO_ACTION

    /**
     * the actions displayed in context menu
     */
    val menuActions: MutableList<BaseNodeMenuAction> = mutableListOf()

    /**
     * The tree shows this text as the node label, and a null userObject renders as "null".
     */
    override fun toString(): String {
        return userObject.toString()
    }

    /**
     * tool tip text displayed when hovering over this node
     */
    open fun getToolTipText() : String? {
        // Null means no tool tip is shown; subclasses override to supply one.
        return null
    }

}
