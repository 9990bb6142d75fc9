/*
 * Ten filter dimensions for the issue list, from status and type through app and iteration.
 */
package com.alibaba.tala.codeup.model.enums;

public enum IssueFilterEnum {
    STATUS,
    TYPE,
    SEARCH,
    REVIEWER,
    ASSIGNEE,
    GROUP,
    TASK,
    DATE,
    APP,
    ITERATION,
}
