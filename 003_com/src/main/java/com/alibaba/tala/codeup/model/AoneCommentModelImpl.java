/*
 * Implements the comment contract by turning each method into an AoneCommentRestService call,
 * which is handed to restCall with a failure message. The private token is read from AoneSetting
 * on every request through token(), so a changed setting takes effect on the next request without
 * rebuilding this object.
 */
package com.alibaba.tala.codeup.model;

import com.alibaba.tala.codeup.core.rest.service.AoneCommentRestService;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.AddAoneCommentRequest;
import com.alibaba.tala.codeup.model.request.UpdateAoneCommentRequest;
import com.alibaba.tala.codeup.setting.AoneSetting;

import java.io.IOException;
import java.util.Optional;

public class AoneCommentModelImpl extends RestModel implements AoneCommentModel {

    private AoneCommentRestService restService;

    @Override
    public AoneComment create(AddAoneCommentRequest addAoneCommentRequest) throws IOException {
        // token() sits inside the lambda, so it is evaluated only when the lambda runs, not when
        // create is entered.
        return restCall(() -> restService.create(token(), addAoneCommentRequest), "Failed in creating aone comment");
    }

    @Override
    public AoneComment update(Long commentId, UpdateAoneCommentRequest updateAoneCommentRequest) throws IOException {
        return restCall(() -> restService.update(commentId, token(), updateAoneCommentRequest), "Failed in updating aone comment");
    }

    @Override
    public AonePage<AoneComment> list(int page, int perPage, Long reviewId) throws IOException {
        return restCall(() -> restService.list(page, perPage, token(), reviewId), "Failed in listing aone comments");
    }

    /**
     * Returns the stored private token or throws TalaException when none is set; since this method
     * declares no checked exceptions, TalaException must be unchecked.
     */
    private String token() {
        Optional<String> privateToken = AoneSetting.getInstance().getPrivateToken();
        if (!privateToken.isPresent()) {
            throw new TalaException("Private token missing");
        }
        return privateToken.get();
    }

    public AoneCommentModelImpl(AoneCommentRestService restService) {
        this.restService = restService;
    }
}
