/*
 * Free-text issue filter labelled "Iteration" and registered under the ITERATION name;
 * IssueFilters copies a non-null value into the condition's iteration name.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.intellij.openapi.project.Project;

public class IterationFilter extends AbstractTextFilter{
    @Override
    public String getActionLabel() {
        return "Iteration";
    }

    public IterationFilter(Project project) {
        super(project, FilterService.FilterGroup.ISSUE.name());
    }


    @Override
    public String getFilterName() {
        return IssueFilterEnum.ITERATION.name();
    }
}
