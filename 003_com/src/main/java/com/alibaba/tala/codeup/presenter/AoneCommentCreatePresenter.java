/*
 * Posts a new comment on a merge request through codeupService and reports the outcome to an
 * AoneCommentCreateView. create hands the service call to the inherited run helper as a task whose
 * callbacks record success, result and any throwable. onFinish then picks the view's success or
 * fail method from that state.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.request.CreateMergeRequestCommentRequest;
import com.alibaba.tala.codeup.view.AoneCommentCreateView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;

public class AoneCommentCreatePresenter extends Presenter {

    private Logger logger = Logger.getInstance(getClass());

    private AoneCommentCreateView view;

    /**
     * The constructor does not call createService(), so create is refused while codeupService is
     * null.
     */
    public AoneCommentCreatePresenter(Project project, AoneCommentCreateView view) {
        super(project);
        this.view = view;
    }

    /**
     * 创建Comment
     *
     * @param mergeRequestId                    Review id
     * @param projectId                         仓库id
     * @param traceId                           traceId
     * @param createMergeRequestCommentRequest  创建Review评论请求
     */
    public void create(Long mergeRequestId, Long projectId, String traceId, CreateMergeRequestCommentRequest createMergeRequestCommentRequest) {
        // Refuses early when there is no service, so the view gets a fail callback rather than
        // silence.
        if (codeupService == null) {
            logger.info("AoneCommentModel uninitialized");
            view.onCreateCommentFail("AoneCommentModel uninitialized");
            return;
        }

        run("CREATING AONE COMMENT...", new Runnable() {
            private AoneComment result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                result = codeupService.createMergeRequestComment(project, mergeRequestId, projectId, traceId, createMergeRequestCommentRequest);
            }

            @Override
            public void onSuccess() {
                success = true;
            }

            @Override
            public void onFail(Throwable throwable) {
                // Stores the cause and clears result, so onFinish cannot read a failed run as a
                // success.
                this.throwable = throwable;
                this.success = false;
                this.result = null;
            }

            @Override
            public void onFinish() {
                // Success needs both the flag and a non-null comment. A null result with no
                // throwable sends an empty message to the view.
                if (success && result != null) {
                    view.onCreateCommentSuccess(result);
                } else {
                    logger.info(MessageFormat.format("createComment Error, request", createMergeRequestCommentRequest), throwable);
                    view.onCreateCommentFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }
}
