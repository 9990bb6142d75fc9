/*
 * Accepts a merge request through codeupService and passes the returned AoneReview to a
 * ReviewEditView. The constructor calls createService(), then accept wraps the service call in a
 * task for the inherited run helper. The task keeps success, result and throwable in its own
 * fields, and onFinish reads them to choose the view callback.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class AoneReviewAcceptPresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());

    private ReviewEditView<AoneReview> view;

    /**
     * constructor
     *
     * @param project project
     * @param view    edit view
     */
    public AoneReviewAcceptPresenter(Project project,
                                     ReviewEditView<AoneReview> view) {
        super(project);
        this.view = view;
        createService();
    }

    /**
     * accept review request
     *
     * @param mergeRequestId 变更请求id
     * @param projectId      项目id
     * @param traceId        traceId
     */
    public void accept(Long mergeRequestId, Long projectId, String traceId) {
        // A null service is reported through onEditFail, the same callback used for a failed
        // accept.
        if (codeupService == null) {
            logger.info("AoneReviewModel uninitialized");
            view.onEditFail("AoneReviewModel uninitialized");
            return;
        }

        run("ACCEPTING CODEUP REVIEW ...", new Runnable() {
            private AoneReview result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.acceptMergeRequest(project, mergeRequestId, projectId, traceId);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                // Stores the cause and resets result, so a value set before the failure cannot
                // reach onEditSuccess.
                this.throwable = throwable;
                this.success = false;
                this.result = null;
            }

            @Override
            public void onFinish() {
                // Both the flag and a non-null review are required. Otherwise the id is logged and
                // the view gets the message, or an empty string.
                if (success && result != null) {
                    view.onEditSuccess(result);
                } else {
                    logger.info(MessageFormat.format("acceptAoneReview Error, review mergeRequestId={0}", mergeRequestId), throwable);
                    view.onEditFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
