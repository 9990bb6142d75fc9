// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.ui;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface RunContentManager {
    static RunContentManager getInstance(Project project) {
        return ExecutionManager.getInstance(project).getContentManager();
    }

    void showRunContent(Executor executor, RunContentDescriptor descriptor);

    boolean removeRunContent(Executor executor, RunContentDescriptor descriptor);

    void selectRunContent(RunContentDescriptor descriptor);

    RunContentDescriptor getSelectedContent();

    List<RunContentDescriptor> getAllDescriptors();
}
