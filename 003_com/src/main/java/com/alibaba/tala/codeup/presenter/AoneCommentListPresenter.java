/*
 * Loads the comments of a merge request between two commits through codeupService and hands the
 * list to an AoneCommentListView. list builds a task for the inherited run helper: its run
 * fetches, onSuccess and onFail record the outcome, and onFinish reports it.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.view.AoneCommentListView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;
import java.util.List;

public class AoneCommentListPresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());

    private AoneCommentListView view;

    /**
     * constructor
     *
     * @param project project
     * @param view    view
     */
    public AoneCommentListPresenter(Project project, AoneCommentListView view) {
        // Only the superclass constructor runs and createService() is not called here, so list
        // refuses to run while codeupService is null.
        super(project);
        this.view = view;
    }

    /**
     * List All Comment
     *
     * @param reviewId    Review id
     * @param projectId   项目id
     * @param fromCommit  fromCommit
     * @param toCommit    toCommit
     */
    public void list(Long reviewId, Long projectId, String fromCommit, String toCommit) {
        if (codeupService == null) {
            logger.info("AoneCommentModel uninitialized");
            view.onListCommentFail("AoneCommentModel uninitialized");
            return;
        }

        run("LOADING AONE COMMENT LIST...", new Runnable() {
            private List<AoneComment> result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.listMergeRequestComments(project, reviewId, projectId, fromCommit, toCommit);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                // Keeps the cause for logging and clears result, so a partial value cannot reach
                // the view.
                this.throwable = throwable;
                this.success = false;
                this.result = null;
            }

            @Override
            public void onFinish() {
                // An empty list is not null and so counts as success. Only a null result or a
                // failure goes to onListCommentFail.
                if (success && result != null) {
                    view.onListCommentSuccess(result);
                } else {
                    // Logged with the review id so a failure can be matched to its request. The
                    // view gets the throwable's message, or an empty string.
                    logger.info(MessageFormat.format("listComment Error, reviewId={0}", reviewId), throwable);
                    view.onListCommentFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
