/*
 * Reports create and edit results for a ReviewIssue; all four methods are abstract, so
 * implementers handle every outcome.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.ReviewIssue;

public interface CreateIssueView {

    void onCreateSuccess(ReviewIssue issue);

    void onCreateFail(String message);

    void onEditSuccess(ReviewIssue issue);

    void onEditFail(String message);
}
