/*
 * Refresh entry for an updateable node's popup menu; it sets needUpdate and reloads the node, but
 * does nothing while a load is running.
 */
package com.tordenix.intellij.ui.component.tree;

public class ForceUpdateAction extends MyAbstractAction {
    private AbstractUpdateableNode<?> node;

    public ForceUpdateAction(AbstractUpdateableNode<?> node) {
        super("Refresh", "/icons/refresh-blue.png");
        this.node = node;
    }

    @Override
    public void actionPerformed() {
        node.forceUpdate();
    }
}
