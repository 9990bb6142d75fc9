/*
 * Listener for the results of creating, editing, closing, deleting and locating a review issue.
 * Each success receives the affected ReviewIssue and each failure gets no details. All methods are
 * empty defaults, so callers override only what they handle.
 */
package com.alibaba.tala.codeup.callback;

import com.alibaba.tala.codeup.model.entity.ReviewIssue;

public interface IssueCallback {

    default void onCreateSuccess(ReviewIssue reviewIssue) {
    }

    default void onCreateFail() {
    }

    default void onEditSuccess(ReviewIssue reviewIssue) {
    }

    default void onEditFail() {
    }

    default void onCloseSuccess(ReviewIssue reviewIssue) {
    }

    default void onCloseFail() {
    }

    default void onDeleteSuccess(ReviewIssue reviewIssue) {
    }

    default void onDeleteFail() {
    }

    default void onLocateSuccess(ReviewIssue reviewIssue) {
    }

    default void onLocateFail() {
    }
}
