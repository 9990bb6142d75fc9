/*
 * Loads one page of review issues for an issue list view. The issue model is built on the shared
 * Retrofit client inside the overridden createService, which the Presenter constructor calls.
 * listIssues queues the request through the base run and keeps the page in the callback's field.
 * onFinish then hands the page to onLoadIssuesSuccess, or an error message to onLoadIssuesFail.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.ReviewIssueRestService;
import com.alibaba.tala.codeup.model.ReviewIssueModelImpl;
import com.alibaba.tala.codeup.model.ReviewIssueModel;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.request.ListIssueCondition;
import com.alibaba.tala.codeup.view.IssueListView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public class IssueListPresenter extends Presenter {
    
    private Logger logger = Logger.getInstance(IssueListPresenter.class);

    private IssueListView view;

    /**
     * The field has no initializer, so the model assigned during super construction survives the
     * subclass's own field initialization. Adding an explicit null initializer would wipe it.
     */
    private ReviewIssueModel model;

    public IssueListPresenter(Project project, IssueListView view) {
        // super(project) is what builds the model here, because the Presenter constructor calls
        // the overridden createService before view is assigned.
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

     public void listIssues(int page, int perPage, ListIssueCondition condition) {
        // Without a model (no REST client) this guard returns early.
        if (model == null) {
            logger.info("ReviewIssueModel uninitialized");
            view.onLoadIssuesFail("ReviewIssueModel uninitialized");
            return;
        }
        run("LOADING ISSUES...", new Presenter.Runnable() {
            private Page<ReviewIssue> result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = model.listIssues(page, perPage, condition);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                success = false;
                this.throwable = throwable;
                result = null;
            }

            @Override
            public void onFinish() {
                // Success depends only on the flag, so a null page from the model still goes to
                // onLoadIssuesSuccess. On failure the message comes from the recorded exception.
                if (success) {
                    view.onLoadIssuesSuccess(result);
                } else {
                    logger.info("listIssues Error", throwable);
                    view.onLoadIssuesFail(throwable.getMessage());
                }
            }
        });
    }

}
