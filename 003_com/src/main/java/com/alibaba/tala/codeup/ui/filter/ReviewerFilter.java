/*
 * User filter labelled "Reviewer" under the REVIEWER name; IssueFilters copies a non-null value
 * into the condition's reviewer.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.intellij.openapi.project.Project;

public class ReviewerFilter extends BaseUserFilter {
    public ReviewerFilter(Project project) {
        super(project);
    }

    @Override
    public String getActionLabel() {
        return "Reviewer";
    }

    @Override
    public String getFilterName() {
        return IssueFilterEnum.REVIEWER.name();
    }
}
