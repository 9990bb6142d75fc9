/*
 * Creates a merge request from a CreateMergeRequestDTO through codeupService and reports the
 * created AoneReview to a ReviewCreateView. The constructor calls createService(), then create
 * submits a task to the inherited run helper whose callbacks record the outcome. On failure,
 * onFinish maps error messages that mention 404 or 409 to localized texts from TalaResourceBundle
 * and passes any other message through unchanged.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.ReviewCreateView;
import com.tordenix.intellij.model.codeup.input.CreateMergeRequestDTO;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class AoneReviewCreatePresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());

    private ReviewCreateView<AoneReview> view;

    /**
     * constructor
     *
     * @param project project
     * @param view    create view
     */
    public AoneReviewCreatePresenter(Project project, ReviewCreateView<AoneReview> view) {
        super(project);
        this.view = view;
        createService();
    }

    /**
     * create review request
     *
     * @param traceId                    traceId
     * @param createMergeRequestRequest 创建变更请求
     */
    public void create(String traceId, CreateMergeRequestDTO createMergeRequestRequest) {
        // Without a service, onCreateFail receives a fixed text and nothing is sent.
        if (codeupService == null) {
            logger.info("AoneReviewModel uninitialized");
            view.onCreateFail("AoneReviewModel uninitialized");
            return;
        }

        run("CREATING CODEUP REVIEW ...", new Runnable() {
            private AoneReview result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.createMergeRequest(project, traceId, createMergeRequestRequest);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                // Keeps the cause for the status-code checks in onFinish and clears result, so the
                // failure path is taken.
                this.throwable = throwable;
                this.success = false;
                this.result = null;
            }

            @Override
            public void onFinish() {
                if (success && result != null) {
                    view.onCreateSuccess(result);
                } else {
                    logger.info(MessageFormat.format("createAoneReview Error, req={0}", createMergeRequestRequest), throwable);
                    // Matching is by substring of the message, checked as 404 first and then 409.
                    // A message such as "HTTP 409 Conflict" gets the 409 text, while one
                    // containing both codes gets the 404 text. Each branch returns, so the raw
                    // message is not also sent.
                    if(throwable != null && Utils.isNotBlank(throwable.getMessage()) && throwable.getMessage().contains("404")){
                        view.onCreateFail(TalaResourceBundle.getString("Presenter.AoneReviewCreate.404"));
                        return;
                    }
                    if(throwable != null && Utils.isNotBlank(throwable.getMessage()) && throwable.getMessage().contains("409")){
                        view.onCreateFail(TalaResourceBundle.getString("Presenter.AoneReviewCreate.409"));
                        return;
                    }
                    // Any other failure, or a null result with no throwable, shows the raw message
                    // or an empty string.
                    view.onCreateFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
