/*
 * Tree-node action labelled "Refresh" with a blue refresh icon that calls forceUpdate on the node
 * it was built for, with its update checks run on the event dispatch thread.
 */
package com.tordenix.intellij.ui.component.tree;

import com.intellij.openapi.actionSystem.ActionUpdateThread;

public class ForceUpdateAction extends MyAbstractAction{
    private AbstractUpdateableNode<?> node;

    public ForceUpdateAction(AbstractUpdateableNode<?> node) {
        super("Refresh", "/icons/refresh-blue.png");
        this.node = node;
    }

    @Override
    public void actionPerformed() {
        node.forceUpdate();
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }
}
