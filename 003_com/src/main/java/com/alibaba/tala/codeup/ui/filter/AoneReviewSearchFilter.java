/*
 * A search filter for the review list that only passes the project on to SearchFilter.
 */
package com.alibaba.tala.codeup.ui.filter;

import com.intellij.openapi.project.Project;

public class AoneReviewSearchFilter extends SearchFilter {
    public AoneReviewSearchFilter(Project project) {
        super(project);
    }
}
