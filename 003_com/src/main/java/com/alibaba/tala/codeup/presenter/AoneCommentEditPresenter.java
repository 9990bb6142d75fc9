/*
 * Updates an existing merge request comment through codeupService and reports the outcome to an
 * AoneCommentEditView. The constructor calls createService() before any update. update wraps the
 * service call in a task for the inherited run helper, and its callbacks store the outcome that
 * onFinish turns into a view callback.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.request.UpdateCodeupCommentRequest;
import com.alibaba.tala.codeup.view.AoneCommentEditView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class AoneCommentEditPresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());

    private AoneCommentEditView view;

    /**
     * constructor
     *
     * @param project project
     * @param view    edit view
     */
    public AoneCommentEditPresenter(Project project,
                                    AoneCommentEditView view) {
        super(project);
        this.view = view;
        createService();
    }

    /**
     * 更新Comment
     *
     * @param reviewId     Review id
     * @param projectId    项目id
     * @param commentId    评论id
     * @param traceId      traceId
     * @param updateCodeupCommentRequest  更新Review评论请求
     */
    public void update(Long reviewId, Long projectId, Long commentId, String traceId, UpdateCodeupCommentRequest updateCodeupCommentRequest) {
        // Without a service the view gets a fail callback and no request is made.
        if (codeupService == null) {
            logger.info("AoneCommentModel uninitialized");
            view.onEditCommentFail("AoneCommentModel uninitialized");
            return;
        }

        run("UPDATING AONE COMMENT...", new Runnable() {
            // The service answers with a Boolean rather than the updated comment.
            private Boolean result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.updateMergeRequestComment(project, reviewId, projectId, commentId, traceId, updateCodeupCommentRequest);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                // Clears result so onFinish cannot mistake a failed run for success.
                this.throwable = throwable;
                this.success = false;
                this.result = null;
            }

            @Override
            public void onFinish() {
                // Only null is treated as failure, so a Boolean.FALSE result still takes the
                // success path. The view receives a new empty AoneComment, not the edited one.
                if (success && result != null) {
                    view.onEditCommentSuccess(new AoneComment());
                } else {
                    logger.info(MessageFormat.format("editComment Error, request", updateCodeupCommentRequest), throwable);
                    view.onEditCommentFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
