/*
 * Contract for reading, creating and editing reviews and for three paged listings scoped to the
 * current user. The listings share one filter set (free-text search, repository SSH URL and
 * state), and the shown implementation drops any filter passed as null.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.request.AddAoneReviewRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;

import java.io.IOException;

public interface AoneReviewModel {

    AoneReview get(Long reviewId) throws IOException;

    AoneReview create(AddAoneReviewRequest addAoneReviewRequest) throws IOException;

    AoneReview update(Long reviewId, UpdateAoneReviewRequest updateAoneReviewRequest) throws IOException;

    AonePage<AoneReview> listCreatedByMe(int page, int perPage, String search, String sshUrlToRepo, String state) throws IOException;

    AonePage<AoneReview> listReviewedByMe(int page, int perPage, String search, String sshUrlToRepo, String state) throws IOException;

    AonePage<AoneReview> listCcToMe(int page, int perPage, String search, String sshUrlToRepo, String state) throws IOException;

}
