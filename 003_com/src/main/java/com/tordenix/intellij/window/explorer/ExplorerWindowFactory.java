/*
 * Creates the explorer tool window content: it builds the tree, wraps it in a scroll pane, hands
 * that pane back to the tree and adds it to the tool window, putting a preferences action in the
 * gear menu when the window supports one.
 */
package com.tordenix.intellij.window.explorer;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ex.ToolWindowEx;
import com.intellij.ui.components.JBScrollPane;

import org.jetbrains.annotations.NotNull;

public class ExplorerWindowFactory implements ToolWindowFactory {

    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        ExplorerTree tree = new ExplorerTree();

        final JBScrollPane pane = new JBScrollPane(tree);
        // tree use pane width
        tree.setPane(pane);
        // Extra gear actions exist only on the extended tool window type, so other implementations
        // get just the tree.
        if (toolWindow instanceof ToolWindowEx) {
            final ToolWindowEx toolWindowEx = (ToolWindowEx)toolWindow;
            toolWindowEx.setAdditionalGearActions(
                    new DefaultActionGroup(
                            new AnAction[]{ActionManager.getInstance().getAction("com.tordenix.intellij.action.PreferencesAction")
                            }
                    )
            );
        }
        toolWindow.getComponent().add(pane);
    }

}
