// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public final class ExecutionHelper {
    private ExecutionHelper() {
    }

    /** The run contents shown for the project whose display name the filter accepts. */
    public static List<RunContentDescriptor> collectConsolesByDisplayName(Project project, Predicate<? super String> filter) {
        List<RunContentDescriptor> list = new ArrayList<>();
        for (RunContentDescriptor d : ExecutionManager.getInstance(project).getContentManager().getAllDescriptors()) {
            if (filter.test(d.getDisplayName())) list.add(d);
        }
        return list;
    }
}
