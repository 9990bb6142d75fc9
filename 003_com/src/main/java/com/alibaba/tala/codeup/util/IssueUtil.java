/*
 * Decides whether a user is an issue's reviewer or its assignee by comparing employee IDs without
 * regard to case. An issue with no reviewer, or no assignee, set never matches for that role.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.User;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;

public interface IssueUtil {
    static boolean isReviewer(@NotNull ReviewIssue issue, @NotNull User user) {
        User reviewer = issue.getReviewer();
        if (reviewer == null) {
            return false;
        }
        return StringUtil.equalsIgnoreCase(reviewer.getEmpId(), user.getEmpId());
    }

    static boolean isAssignee(@NotNull ReviewIssue issue, @NotNull User user) {
        User assignee = issue.getAssignee();
        if (assignee == null) {
            return false;
        }
        return StringUtil.equalsIgnoreCase(assignee.getEmpId(), user.getEmpId());
    }
}
