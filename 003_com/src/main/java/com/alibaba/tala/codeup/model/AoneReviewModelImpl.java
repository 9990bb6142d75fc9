/*
 * Implements the review contract by mapping each method onto AoneReviewRestService and passing the
 * resulting Call to restCall with a failure message. Every request takes the private token from
 * AoneSetting at call time via token(), so a missing token raises TalaException instead of sending
 * a request without authentication. The three listing methods forward their filters unchanged, in
 * the order the REST interface expects.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.rest.service.AoneReviewRestService;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.AddAoneReviewRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;
import com.alibaba.tala.codeup.setting.AoneSetting;
import com.tordenix.intellij.service.codeup.impl.CodeupService;

import java.io.IOException;
import java.util.Optional;

public class AoneReviewModelImpl extends RestModel implements AoneReviewModel {

    private AoneReviewRestService restService;
    private CodeupService codeupService;

    @Override
    public AoneReview get(Long reviewId) throws IOException {
        return restCall(() -> restService.get(reviewId, token()), "Failed in getting AoneReview");
    }

    @Override
    public AoneReview create(AddAoneReviewRequest addAoneReviewRequest) throws IOException {
        return restCall(() -> restService.create(token(), addAoneReviewRequest), "Failed in creating AoneReview");
    }

    @Override
    public AoneReview update(Long reviewId, UpdateAoneReviewRequest updateAoneReviewRequest) throws IOException {
        return restCall(() -> restService.update(reviewId, token(), updateAoneReviewRequest), "Failed in updating AoneReview");
    }

    @Override
    public AonePage<AoneReview> listCreatedByMe(int page, int perPage, String search, String sshUrlToRepo, String state) throws IOException {
        // Filters pass straight through: listCreatedByMe(1, 20, "fix", null, null) sends page=1,
        // per_page=20 and search=fix, and leaves out repo_path and state.
        AonePage<AoneReview> reviews = restCall(() -> restService.listCreatedByMe(page, perPage, token(), search, sshUrlToRepo, state), "Failed in listing AoneReviews created by me");
        return reviews;
    }

    @Override
    public AonePage<AoneReview> listReviewedByMe(int page, int perPage, String search, String sshUrlToRepo, String state) throws IOException {
        AonePage<AoneReview> reviews = restCall(() -> restService.listReviewedByMe(page, perPage, token(), search, sshUrlToRepo, state), "Failed in listing AoneReviews reviewed by me");
        return reviews;
    }

    @Override
    public AonePage<AoneReview> listCcToMe(int page, int perPage, String search, String sshUrlToRepo, String state) throws IOException {
        // The public name says cc to me while the REST method is listCcByMe; both resolve to the
        // cc_to_me endpoint.
        AonePage<AoneReview> reviews = restCall(() -> restService.listCcByMe(page, perPage, token(), search, sshUrlToRepo, state), "Failed in listing AoneReviews cc to me");
        return reviews;
    }

    /**
     * Same lookup as in the comment model: an empty Optional throws the unchecked TalaException,
     * otherwise the stored token is returned.
     */
    private String token() {
        Optional<String> privateToken = AoneSetting.getInstance().getPrivateToken();
        if (!privateToken.isPresent()) {
            throw new TalaException("Private token missing");
        }
        return privateToken.get();
    }

    public AoneReviewModelImpl(AoneReviewRestService restService, CodeupService codeupService) {
        this.restService = restService;
        this.codeupService = codeupService;
    }

}
