/*
 * Changes the state of a review task. Two helpers build an update request that marks either the
 * whole task or one reviewer's participation as done, and updateTask sends any prepared request
 * through Presenter.run and reports to the ReviewEditView. Both helpers map ONGOING and DONE to
 * the DONE code, so pushing a task that is already finished sends DONE again. updateTask is
 * public, so callers can also send requests they built themselves.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.TalaReviewTaskRestService;
import com.alibaba.tala.codeup.model.TalaReviewTaskModelImpl;
import com.alibaba.tala.codeup.model.TalaReviewTaskModel;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.model.request.UpdateTalaReviewTaskRequest;
import com.alibaba.tala.codeup.view.ReviewEditView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.text.MessageFormat;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Tala 修改代码评审任务状态
 */
public class TalaReviewTaskEditPresenter extends Presenter {

    private Logger logger = Logger.getInstance(this.getClass());

    /**
     * Null until createService obtains a REST service; updateTask checks it before every call.
     */
    private TalaReviewTaskModel model;
    private ReviewEditView<TalaReviewTask> view;

    public TalaReviewTaskEditPresenter(Project project, ReviewEditView<TalaReviewTask> view) {
        super(project);
        this.view = view;
    }

    /**
     * Builds the model on the shared REST client; it stays null when the client cannot be made.
     */
    @Override
    protected void createService() {
        super.createService();
        TalaReviewTaskRestService service = RetrofitService.getInstance().create(TalaReviewTaskRestService.class);
        if (service != null) {
            model = new TalaReviewTaskModelImpl(service);
        }
    }

    /**
     * 修改代码评审任务状态 推送 [进行中->已完成]
     */
    public void pushTaskAsAuthor(Long taskId, @NotNull TalaReviewTaskStatusEnum currentStatus) {
        UpdateTalaReviewTaskRequest request = new UpdateTalaReviewTaskRequest();
        request.setTitle(null);
        request.setParticipantStatus(null);
        request.setRevisions(null);
        request.setReviewers(null);
        // Both listed cases set DONE: an ONGOING task becomes DONE, and a DONE task is sent DONE
        // again; any other status leaves the status field null.
        switch (currentStatus) {
            case ONGOING:
                request.setStatus(TalaReviewTaskStatusEnum.DONE.getCode());
                break;
            case DONE:
                request.setStatus(TalaReviewTaskStatusEnum.DONE.getCode());
                break;
            default:
                // do nothing
        }
        // updateTask is called whatever the switch did, so for other statuses a request with all
        // of these fields null is still sent.
        updateTask(taskId, request);
    }

    /**
     * 修改代码评审任务状态 推送 [进行中-已完成]
     */
    public void pushTaskAsReviewer(Long taskId, @NotNull String reviewer, @NotNull TalaReviewTaskStatusEnum currentStatus) {
        UpdateTalaReviewTaskRequest request = new UpdateTalaReviewTaskRequest();
        request.setTitle(null);
        request.setStatus(null);
        request.setRevisions(null);
        request.setReviewers(null);
        switch (currentStatus) {
            case ONGOING:
                // participantStatus is a one-entry map from the reviewer name to the DONE code, so
                // only that reviewer appears in it while the task-level status stays null.
                request.setParticipantStatus(Collections.singletonMap(reviewer, TalaReviewTaskStatusEnum.DONE.getCode()));
                break;
            case DONE:
                request.setParticipantStatus(Collections.singletonMap(reviewer, TalaReviewTaskStatusEnum.DONE.getCode()));
                break;
            default:
                // do nothing
        }
        updateTask(taskId, request);
    }

    /**
     * 修改代码评审任务
     */
    public void updateTask(Long taskId, UpdateTalaReviewTaskRequest request) {
        // Without a model the view gets onEditFail at once and no request is sent.
        if (model == null) {
            logger.info("TalaReviewTaskModel uninitialized");
            view.onEditFail("TalaReviewTaskModel uninitialized");
            return;
        }
        this.run("UPDATING TALA REVIEW TASK...", new Runnable() {

            private TalaReviewTask result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws Exception {
                // The task returned by the model, not the request, is what onEditSuccess later
                // receives.
                result = model.updateTask(taskId, request);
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
                // A null result is reported as a failure, with an empty message when no exception
                // was caught.
                if (success && result != null) {
                    view.onEditSuccess(result);
                } else {
                    logger.info(MessageFormat.format("updateTask error, id={0}, request={1}", taskId, request), throwable);
                    view.onEditFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }


}
