/*
 * Receives the result of creating an AoneComment; both hooks default to no-ops.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.AoneComment;

public interface AoneCommentCreateView {

    default void onCreateCommentSuccess(AoneComment result) {

    }

    default void onCreateCommentFail(String message) {

    }
}
