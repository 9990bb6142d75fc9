/*
 * Specializes BaseUserFilter for assignees: the popup is labeled "Assignee" and the chosen user's
 * employee id is keyed by IssueFilterEnum.ASSIGNEE.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.intellij.openapi.project.Project;

public class AssigneeFilter extends BaseUserFilter {
    public AssigneeFilter(Project project) {
        super(project);
    }

    @Override
    public String getActionLabel() {
        return "Assignee";
    }

    @Override
    public String getFilterName() {
        return IssueFilterEnum.ASSIGNEE.name();
    }
}
