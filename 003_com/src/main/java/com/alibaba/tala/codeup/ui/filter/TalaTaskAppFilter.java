/*
 * Free-text filter in the task filter group, labelled "App" and registered under the task-filter
 * APP name rather than the issue filter name.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskFilterEnum;
import com.intellij.openapi.project.Project;

public class TalaTaskAppFilter extends AbstractTextFilter{
    @Override
    public String getActionLabel() {
        return "App";
    }
    public TalaTaskAppFilter(Project project) {
        super(project, FilterService.FilterGroup.TALA_TASK.name());
    }

    @Override
    public String getFilterName() {
        return TalaReviewTaskFilterEnum.APP.name();
    }
}
