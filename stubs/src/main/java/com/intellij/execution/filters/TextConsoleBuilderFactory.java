// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

public class TextConsoleBuilderFactory {
    private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

    public static TextConsoleBuilderFactory getInstance() {
        return INSTANCE;
    }

    public TextConsoleBuilder createBuilder(Project project) {
        return new TextConsoleBuilder() {
            private boolean viewer;

            @Override
            public ConsoleView getConsole() {
                return new ConsoleViewImpl(project, viewer);
            }

            @Override
            public void setViewer(boolean isViewer) {
                viewer = isViewer;
            }
        };
    }
}
