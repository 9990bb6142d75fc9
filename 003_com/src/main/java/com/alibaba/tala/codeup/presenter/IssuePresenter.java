/*
 * Creates and edits review issues for an issue form view. It works through an issue model that the
 * overridden createService builds on the shared Retrofit client while the Presenter constructor
 * runs. createIssue and editIssue each check the model, then queue a background task through the
 * base run. The issue the model returns is kept in the callback's field, and onFinish reports it
 * to the view's matching success callback or passes the exception's message to the matching
 * failure callback.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.ReviewIssueRestService;
import com.alibaba.tala.codeup.model.ReviewIssueModelImpl;
import com.alibaba.tala.codeup.model.ReviewIssueModel;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.request.AddIssueRequest;
import com.alibaba.tala.codeup.model.request.UpdateIssueRequest;
import com.alibaba.tala.codeup.view.CreateIssueView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class IssuePresenter extends Presenter {

    private Logger logger = Logger.getInstance(IssuePresenter.class);

    private CreateIssueView view;

    /**
     * The field must keep no initializer. It is assigned while the Presenter constructor runs, and
     * a field initializer would run afterwards and overwrite it.
     */
    private ReviewIssueModel model;

    public IssuePresenter(Project project, CreateIssueView view) {
        super(project);
        this.view = view;
    }

    /**
     * Builds the model on the shared REST client; it stays null when the client cannot be made.
     */
    @Override
    protected void createService() {
        super.createService();
        ReviewIssueRestService service = RetrofitService.getInstance().create(ReviewIssueRestService.class);
        if (service != null) {
            model = new ReviewIssueModelImpl(service);
        }
    }

    /**
     * When no model exists, the failure reaches onCreateFail at once. Otherwise the result arrives
     * later on the view through onFinish.
     */
    public void createIssue(AddIssueRequest request) {
        // Without a model (no REST client) this guard returns early.
        if (model == null) {
            logger.info("ReviewIssueModel uninitialized");
            view.onCreateFail("ReviewIssueModel uninitialized");
            return;
        }
        run("CREATING ISSUE...", new Presenter.Runnable() {

            private ReviewIssue result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = model.createIssue(request);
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
                // For creation, success alone decides, so a null issue from the model is still
                // passed to onCreateSuccess.
                if (success) {
                    view.onCreateSuccess(result);
                } else {
                    logger.info("createIssue Error", throwable);
                    view.onCreateFail(throwable.getMessage());
                }
            }
        });

    }

    /**
     * id names the issue to update and is passed, together with the request, to the model's
     * updateIssue.
     */
    public void editIssue(int id, UpdateIssueRequest request) {
        if (model == null) {
            logger.info("ReviewIssueModel uninitialized");
            view.onEditFail("ReviewIssueModel uninitialized");
            return;
        }
        run("EDITING ISSUE...", new Presenter.Runnable() {

            private ReviewIssue result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = model.updateIssue(id, request);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                this.throwable = throwable;
                success = false;
            }

            @Override
            public void onFinish() {
                // Editing, unlike creation, also requires a non-null result before onEditSuccess
                // is called.
                if (success && result != null) {
                    view.onEditSuccess(result);
                } else {
                    logger.info("更新issue异常", throwable);
                    view.onEditFail(throwable.getMessage());
                }
            }
        });
    }

}
