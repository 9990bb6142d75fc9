/*
 * Base tree node that keeps a data object and passes label and icon drawing to a MyNodeDescriptor
 * stored as the Swing user object. Because DefaultMutableTreeNode.toString returns the user
 * object's text, a node's toString gives the textGetter's label. Each node owns an action group,
 * which MyAbstractTree shows as the right-click popup menu.
 */
package com.tordenix.intellij.ui.component.tree;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.actionSystem.DefaultActionGroup;

import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class AbstractNode<T> extends DefaultMutableTreeNode {
    /**
     * Starts empty; subclasses such as AbstractUpdateableNode add entries to it.
     */
    private DefaultActionGroup actionGroup = new DefaultActionGroup();
    private T data;

    public AbstractNode(T t, Function<T, String> textGetter, Icon icon) {
        this.data = t;
        NodeDescriptor<T> nodeDescriptor = new MyNodeDescriptor<>(t, textGetter, icon);
        setUserObject(nodeDescriptor);
    }

    public AbstractNode(T t, Function<T, String> textGetter, String icon) {
        this.data = t;
        NodeDescriptor<T> nodeDescriptor = new MyNodeDescriptor<>(t, textGetter, icon);
        setUserObject(nodeDescriptor);
    }

    public DefaultActionGroup getActionGroup() {
        return actionGroup;
    }

    public T getData() {
        return data;
    }
}
