/*
 * Receives a loaded list of AoneComment or a failure message; both hooks are optional no-ops.
 */
package com.alibaba.tala.codeup.view;

import com.alibaba.tala.codeup.model.entity.AoneComment;

import java.util.List;

public interface AoneCommentListView {

    default void onListCommentSuccess(List<AoneComment> result) {

    }

    default void onListCommentFail(String message) {

    }

}
