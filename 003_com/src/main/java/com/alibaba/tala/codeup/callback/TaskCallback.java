/*
 * Listener for the results of creating, editing, completing, deleting and locating a review task.
 * Each success hands back the TalaReviewTask involved and each failure carries nothing. Every
 * method defaults to doing nothing, so implementers handle only the events they need.
 */
package com.alibaba.tala.codeup.callback;

import com.alibaba.tala.codeup.model.entity.TalaReviewTask;

public interface TaskCallback {

    default void onCreateSuccess(TalaReviewTask reviewTask) {
    }

    default void onCreateFail() {
    }

    default void onEditSuccess(TalaReviewTask reviewTask) {
    }

    default void onEditFail() {
    }

    default void onCompleteSuccess(TalaReviewTask reviewTask) {
    }

    default void onCompleteFail() {
    }

    default void onDeleteSuccess(TalaReviewTask reviewTask) {
    }

    default void onDeleteFail() {
    }

    default void onLocateSuccess(TalaReviewTask reviewTask) {
    }

    default void onLocateFail() {
    }
}
