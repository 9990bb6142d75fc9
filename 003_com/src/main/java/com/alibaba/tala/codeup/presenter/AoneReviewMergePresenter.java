/*
 * Merges a merge request through the Codeup service in a background task and reports the resulting
 * review to an edit view. merge checks the shared service, then queues the work through the base
 * run. The merged review returned by the service is held in the callback's field until onFinish.
 * onFinish sends it to onEditSuccess, or logs the id and request and sends an error message to
 * onEditFail.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.request.MergeMergeRequest;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class AoneReviewMergePresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());
    private ReviewEditView<AoneReview> view;

    public AoneReviewMergePresenter(Project project, ReviewEditView<AoneReview> view) {
        super(project);
        this.view = view;
    }

    /**
     * mergeMergeRequest and traceId are forwarded unchanged to the service. A missing service
     * fails the view immediately without queueing anything.
     */
    public void merge(Long mergeRequestId, Long projectId, String traceId, MergeMergeRequest mergeMergeRequest) {
        if (codeupService == null) {
            logger.info("AoneReviewModel uninitialized");
            view.onEditFail("AoneReviewModel uninitialized");
            return;
        }
        run("MERGING CODEUP REVIEW ...", new Presenter.Runnable() {
            private AoneReview result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.mergeMergeRequest(project, mergeRequestId, projectId, traceId, mergeMergeRequest);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                this.throwable = throwable;
                success = false;
                result = null;
            }

            @Override
            public void onFinish() {
                // A null return from the service counts as failure, with an empty message because
                // no exception was recorded.
                if (success && result != null) {
                    view.onEditSuccess(result);
                } else {
                    logger.info(MessageFormat.format("mergeAoneReview Error, review mergeRequestId={0}, request={1}", mergeRequestId, mergeMergeRequest), throwable);
                    view.onEditFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
