/*
 * Fills the explorer tool window with an ExplorerTree inside a JBScrollPane, handing the pane to
 * the tree before adding it to the window's component.
 */
package com.tordenix.intellij.window.explorer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.components.JBScrollPane;

import org.jetbrains.annotations.NotNull;

/**
 * tool window 的入口类
 */
public class ExplorerWindowFactory implements ToolWindowFactory {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        ExplorerTree tree = new ExplorerTree();
        JBScrollPane pane = new JBScrollPane(tree);
        //传递内部的pane对象
        tree.setPane(pane);
        toolWindow.getComponent().add(pane);
    }

}
