/*
 * Updates a merge request through codeupService, passing an EventTypeEnum along with the
 * UpdateAoneReviewRequest, and sends the returned AoneReview to a ReviewEditView. update wraps the
 * call in a task for the inherited run helper. The task's callbacks hold success, result and
 * throwable, which onFinish uses to pick onEditSuccess or onEditFail.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.request.UpdateAoneReviewRequest;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class AoneReviewEditPresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());

    private ReviewEditView<AoneReview> view;

    /**
     * constructor
     *
     * @param project project
     * @param view    edit view
     */
    public AoneReviewEditPresenter(Project project,
                                  ReviewEditView<AoneReview> view) {
        // The constructor does not call createService(), so update is refused while codeupService
        // is null.
        super(project);
        this.view = view;
    }

    /**
     * update review request
     *
     * @param mergeRequestId            变更请求id
     * @param projectId                 项目id
     * @param traceId                   traceId
     * @param updateAoneReviewRequest   编辑aone review请求
     */
    public void update(Long mergeRequestId, Long projectId, String traceId, EventTypeEnum eventTypeEnum, UpdateAoneReviewRequest updateAoneReviewRequest) {
        // The guard reports through onEditFail, so the view can tell a missing service from a
        // failed update only by the message text.
        if (codeupService == null) {
            logger.info("AoneReviewModel uninitialized");
            view.onEditFail("AoneReviewModel uninitialized");
            return;
        }

        run("UPDATING CODEUP REVIEW ...", new Runnable() {
            private AoneReview result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.updateMergeRequest(project, mergeRequestId, projectId, traceId, eventTypeEnum, updateAoneReviewRequest);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                // Resets the flag and result so a failure always ends in onEditFail.
                this.throwable = throwable;
                this.success = false;
                this.result = null;
            }

            @Override
            public void onFinish() {
                // A null review counts as failure even when the service call returned normally;
                // the request object is logged with the throwable.
                if (success && result != null) {
                    view.onEditSuccess(result);
                } else {
                    logger.info(MessageFormat.format("updateAoneReview Error, req={0}", updateAoneReviewRequest), throwable);
                    view.onEditFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
