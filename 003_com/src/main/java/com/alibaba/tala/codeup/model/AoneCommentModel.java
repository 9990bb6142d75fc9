/*
 * Contract for creating, editing and paging review comments; implementations resolve
 * authentication themselves, so callers pass only request data and every method declares
 * IOException.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.request.AddAoneCommentRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneCommentRequest;

import java.io.IOException;

public interface AoneCommentModel {

    AoneComment create(AddAoneCommentRequest addCommentRequest) throws IOException;

    AoneComment update(Long commentId, UpdateAoneCommentRequest updateAoneCommentRequest) throws IOException;

    AonePage<AoneComment> list(int page, int perPage, Long reviewId) throws IOException;
}
