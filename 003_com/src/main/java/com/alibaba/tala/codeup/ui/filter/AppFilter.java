/*
 * Declares a text filter in the ISSUE group, labeled "App", whose value is keyed by
 * IssueFilterEnum.APP; the remaining behavior comes from AbstractTextFilter.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.intellij.openapi.project.Project;

public class AppFilter extends AbstractTextFilter {
    @Override
    public String getActionLabel() {
        return "App";
    }

    public AppFilter(Project project) {
        super(project, FilterService.FilterGroup.ISSUE.name());
    }

    @Override
    public String getFilterName() {
        return IssueFilterEnum.APP.name();
    }
}
