/*
 * Four filter dimensions for the review-task list: search, view, app and status.
 */
package com.alibaba.tala.codeup.model.enums;

public enum TalaReviewTaskFilterEnum {
    SEARCH,
    VIEW,
    APP,
    STATUS,
}
