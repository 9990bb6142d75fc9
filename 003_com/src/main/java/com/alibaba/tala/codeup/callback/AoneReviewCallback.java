/*
 * Listener for the results of creating or editing a review. Every method is an empty default, so
 * implementers override only the outcomes they need; failures carry a message.
 */
package com.alibaba.tala.codeup.callback;

import com.alibaba.tala.codeup.model.entity.AoneReview;

public interface AoneReviewCallback {

    default void onCreateSuccess(AoneReview aoneReview) {
    }

    default void onCreateFail(String msg) {
    }

    default void onEditSuccess(AoneReview aoneReview) {
    }

    default void onEditFail(String msg) {
    }

}
