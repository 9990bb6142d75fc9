package com.alibaba.tala.codeup.ui.filter;

import com.intellij.openapi.project.Project;

/**
 * Keyword search filter for review tasks
 */
public class TalaTaskSearchFilter extends SearchFilter {

    public TalaTaskSearchFilter(Project project) {
        super(project);
    }
}
