/*
 * Fetches a single merge request from the Codeup service in the background and hands it to an edit
 * view. get first checks that the shared service exists, then queues a task through the base class
 * run. The background step stores the fetched review in a field of the anonymous callback, and
 * onSuccess or onFail records the outcome. onFinish then passes the review to onEditSuccess, or an
 * error message to onEditFail.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class AoneReviewGetPresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());
    private ReviewEditView<AoneReview> view;

    public AoneReviewGetPresenter(Project project, ReviewEditView<AoneReview> view) {
        super(project);
        this.view = view;
    }


    /**
     * When the service is missing, nothing is queued and the view gets the failure at once, on the
     * calling thread.
     */
    public void get(Long mergeRequestId, Long projectId) {
        if (codeupService == null) {
            logger.info("AoneReviewModel uninitialized");
            view.onEditFail("AoneReviewModel uninitialized");
            return;
        }
        run("GETTING CODEUP REVIEW ...", new Presenter.Runnable() {
            private AoneReview result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.getMergeRequestById(project, mergeRequestId, projectId);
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
                // A call that succeeds but returns null is reported as a failure with an empty
                // message, because throwable is then still null.
                if (success && result != null) {
                    view.onEditSuccess(result);
                } else {
                    logger.info(MessageFormat.format("getAoneReview Error, req={0}", mergeRequestId), throwable);
                    view.onEditFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
