// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.ui.actions;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;

public class CloseAction extends DumbAwareAction {
    private final Executor executor;
    private RunContentDescriptor contentDescriptor;
    private final Project project;

    public CloseAction(Executor executor, RunContentDescriptor contentDescriptor, Project project) {
        // Only the text is set here. The platform's CloseAction copies its text, icon and shortcut
        // from the IDE's shared close action.
        super("Close");
        this.executor = executor;
        this.contentDescriptor = contentDescriptor;
        this.project = project;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        if (contentDescriptor == null) return;
        if (ExecutionManager.getInstance(project).getContentManager().removeRunContent(executor, contentDescriptor)) contentDescriptor = null;
    }
}
