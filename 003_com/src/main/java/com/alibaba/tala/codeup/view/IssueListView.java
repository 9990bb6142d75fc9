package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;

/**
 * Callbacks for issue-list actions: loading a Page of ReviewIssue, and deleting, closing, editing
 * or locating one issue. Each action has a success hook and a failure hook taking a message. All
 * hooks are empty defaults, so a view overrides only the ones it uses.
 */
public interface IssueListView {

    default void onLoadIssuesSuccess(Page<ReviewIssue> result){

    }
    default void onLoadIssuesFail(String message){

    }

    default void onDeleteIssueSuccess(ReviewIssue issue){

    }
    default void onDeleteIssueFail(String message){

    }


    default void onCloseIssueSuccess(ReviewIssue issue){

    }
    default void onCloseIssueFail(String message){

    }


    default void onEditIssueSuccess(ReviewIssue issue){

    }
    default void onEditIssueFail(String message){

    }

    default void onLocateIssueSuccess(ReviewIssue issue){

    }
    default void onLocateIssueFail(String message){

    }
}
