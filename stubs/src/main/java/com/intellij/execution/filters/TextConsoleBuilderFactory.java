// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public class TextConsoleBuilderFactory {
    private static final TextConsoleBuilderFactory INSTANCE = new TextConsoleBuilderFactory();

    public static TextConsoleBuilderFactory getInstance() {
        return INSTANCE;
    }

    /** A builder of a console for the project; the scope it links file references in is the project's in the host. */
    public TextConsoleBuilder createBuilder(Project project, GlobalSearchScope scope) {
        return createBuilder(project);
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
