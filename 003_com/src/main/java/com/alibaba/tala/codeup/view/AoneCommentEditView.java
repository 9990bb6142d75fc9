/*
 * Receives the result of editing an AoneComment; both hooks default to no-ops.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.AoneComment;

public interface AoneCommentEditView {
    default void onEditCommentSuccess(AoneComment result) {

    }

    default void onEditCommentFail(String message) {

    }
}
