/*
 * Loads one page of merge requests for a list view, either the ones the user authored or the ones
 * the user reviews. loadReviews checks the shared service, then queues a background task through
 * the base run. The task runs an advanced search and keeps the page in a field of the callback.
 * onFinish converts the page with the requested page number and size and gives it to
 * onListSuccess, or reports an error message to onListFail.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.converter.AoneConverter;
import com.alibaba.tala.codeup.model.entity.AonePage;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.enums.AoneReviewViewEnum;
import com.alibaba.tala.codeup.model.request.ListAoneReviewCondition;
import com.alibaba.tala.codeup.util.ProjectUtil;
import com.alibaba.tala.codeup.view.ReviewListView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class AoneReviewListPresenter extends Presenter {
    private Logger logger = Logger.getInstance(getClass());
    private ReviewListView<AoneReview> view;

    public AoneReviewListPresenter(Project project, ReviewListView<AoneReview> view) {
        super(project);
        this.view = view;
    }

    /**
     * traceId, the filter condition and the view choice are passed straight through to the search.
     * con must not be null, because its fields are read in the background step.
     */
    public void loadReviews(String traceId, int page, int perPage, ListAoneReviewCondition con, AoneReviewViewEnum viewEnum) {
        if (codeupService == null) {
            logger.info("AoneReviewModel uninitialized");
            view.onListFail("AoneReviewModel uninitialized");
            return;
        }
        run("LOADING CODEUP REVIEW LIST...", new Presenter.Runnable() {
            private AonePage<AoneReview> result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                AonePage<AoneReview> raws = null;
                String path = null;
                // The repository filter acts only as a switch. When the condition names any repo
                // path, the search uses the full path of the current IDE project's repository
                // instead of the value in the condition; otherwise path stays null.
                if (con.getRepoPath() != null) {
                    path = ProjectUtil.getRepoFullPath(project);
                }
                // The two cases differ only in the view enum passed on. Any other enum value
                // leaves result null, which onFinish reports as a failure with an empty message. A
                // null viewEnum throws inside run and ends in onFail.
                switch (viewEnum) {
                    case AUTHOR_LIST_VIEW:
                        result = codeupService.advancedSearchMergeRequest(project, traceId, AoneReviewViewEnum.AUTHOR_LIST_VIEW
                                , path, con.getStatus(), con.getKeyword(), page, perPage);
                        break;
                    case REVIEWER_LIST_VIEW:
                        result = codeupService.advancedSearchMergeRequest(project, traceId, AoneReviewViewEnum.REVIEWER_LIST_VIEW
                                , path, con.getStatus(), con.getKeyword(), page, perPage);
                        break;
                }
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
                if (success && result != null) {
                    // The page is turned into the view's type here, after the background step,
                    // using the same page and perPage that were requested.
                    view.onListSuccess(AoneConverter.convert(result, page, perPage));
                } else {
                    logger.info(MessageFormat.format("loadReviews Error, con={0}", con), throwable);
                    view.onListFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }

}
