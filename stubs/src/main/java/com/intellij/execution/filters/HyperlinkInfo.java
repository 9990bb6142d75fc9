// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

@FunctionalInterface
public interface HyperlinkInfo {
    void navigate(Project project);
}
