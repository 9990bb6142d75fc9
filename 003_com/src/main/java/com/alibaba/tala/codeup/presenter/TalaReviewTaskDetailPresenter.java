/*
 * Loads a single review task by id and hands it to the ReviewDetailView. createService builds the
 * model, getTask checks that it exists and then runs the request through Presenter.run. The
 * callback records the result, success flag or error, and onFinish chooses between onLoadSuccess
 * and onLoadFail from what was recorded.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.TalaReviewTaskRestService;
import com.alibaba.tala.codeup.model.TalaReviewTaskModelImpl;
import com.alibaba.tala.codeup.model.TalaReviewTaskModel;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.view.ReviewDetailView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Tala 代码评审任务详情
 */
public class TalaReviewTaskDetailPresenter extends Presenter {

    private Logger logger = Logger.getInstance(this.getClass());

    private ReviewDetailView<TalaReviewTask> view;
    private TalaReviewTaskModel model;

    public TalaReviewTaskDetailPresenter(Project project, ReviewDetailView<TalaReviewTask> view) {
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
     * 获取代码评审任务详情
     */
    public void getTask(Long taskId) {
        // Without a model the view gets onLoadFail at once and nothing is queued.
        if (model == null) {
            logger.info("TalaReviewTaskModel uninitialized");
            view.onLoadFail("TalaReviewTaskModel uninitialized");
            return;
        }

        this.run("LOADING TALA REVIEW TASK ...", new Runnable() {

            private TalaReviewTask result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws IOException {
                // taskId is passed to the model as given, with no check here for null.
                result = model.getTask(taskId);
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
                // A null task from the model is treated as a failure; with no exception recorded,
                // onLoadFail receives an empty string.
                if (success && result != null) {
                    view.onLoadSuccess(result);
                } else {
                    // The log text reads createTask Error, so failed loads show up in the log
                    // under that wording.
                    logger.info(MessageFormat.format("createTask Error, id={0}", taskId), throwable);
                    view.onLoadFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }


}
