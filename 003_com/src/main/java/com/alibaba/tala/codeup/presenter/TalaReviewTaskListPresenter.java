/*
 * Fetches pages of review tasks for a ReviewListView, filtered by author, by author for
 * commit-based tasks only, or by reviewer. Each helper fills a ListTalaReviewTaskCondition with
 * one role and an optional status, nulls the other filters, then loadTasks sends page, perPage,
 * the condition and a list-view code to the model through Presenter.run. The loadOnSuccess flag,
 * fixed at construction, decides which callback notifies the view: onSuccess when true, onFinish
 * when false.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.TalaReviewTaskRestService;
import com.alibaba.tala.codeup.model.TalaReviewTaskModelImpl;
import com.alibaba.tala.codeup.model.TalaReviewTaskModel;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskTypeEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.view.ReviewListView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Tala 代码评审任务列表
 */
public class TalaReviewTaskListPresenter extends Presenter {

    private Logger logger = Logger.getInstance(this.getClass());

    private ReviewListView<TalaReviewTask> view;
    private TalaReviewTaskModel model;
    /**
     * Defaults to false, which the two-argument constructor keeps; only the three-argument
     * constructor changes it.
     */
    private boolean loadOnSuccess = false;

    public TalaReviewTaskListPresenter(Project project, ReviewListView<TalaReviewTask> view, boolean loadOnSuccess) {
        // Delegates to the two-argument constructor so the project and view are set before the
        // flag is assigned.
        this(project, view);
        this.loadOnSuccess = loadOnSuccess;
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

    public TalaReviewTaskListPresenter(Project project, ReviewListView<TalaReviewTask> view) {
        super(project);
        this.view = view;
    }

    /**
     * 获取代码评审任务列表（作为作者）
     */
    public void loadTasksAsAuthor(int page, int perPage, @NotNull String author, TalaReviewTaskStatusEnum status) {
        ListTalaReviewTaskCondition condition = new ListTalaReviewTaskCondition();
        condition.setIds(null);
        condition.setType(null);
        condition.setAuthor(author);
        condition.setReviewer(null);
        // A null status means no status filter, so the condition's task status is left null.
        condition.setTaskStatus(status == null ? null : status.getCode());
        condition.setParticipantStatus(null);
        condition.setGroupKey(null);
        condition.setRepositoryUrl(null);
        loadTasks(page, perPage, condition, TalaReviewTaskViewEnum.AUTHOR_LIST_VIEW);
    }

    /**
     * 获取代码评审任务列表（作为代码 commits 来源的作者）
     */
    public void loadCommitsTasksAsAuthor(int page, int perPage, @NotNull String author, TalaReviewTaskStatusEnum status) {
        ListTalaReviewTaskCondition condition = new ListTalaReviewTaskCondition();
        condition.setIds(null);
        // Same as loadTasksAsAuthor except that the type filter restricts results to the commits
        // task type.
        condition.setType(TalaReviewTaskTypeEnum.COMMITS.getCode());
        condition.setAuthor(author);
        condition.setReviewer(null);
        condition.setTaskStatus(status == null ? null : status.getCode());
        condition.setParticipantStatus(null);
        condition.setGroupKey(null);
        condition.setRepositoryUrl(null);
        loadTasks(page, perPage, condition, TalaReviewTaskViewEnum.AUTHOR_LIST_VIEW);
    }


    /**
     * 获取代码评审任务列表（作为审核者）
     */
    public void loadTasksAsReviewer(int page, int perPage, @NotNull String reviewer, TalaReviewTaskStatusEnum status) {
        ListTalaReviewTaskCondition condition = new ListTalaReviewTaskCondition();
        condition.setIds(null);
        condition.setType(null);
        condition.setAuthor(null);
        condition.setReviewer(reviewer);
        // For reviewers the status goes into participantStatus instead of taskStatus, so the
        // filter is on the reviewer's participation field rather than on the task status.
        condition.setTaskStatus(null);
        condition.setParticipantStatus(status == null ? null : status.getCode());
        condition.setGroupKey(null);
        condition.setRepositoryUrl(null);
        loadTasks(page, perPage, condition, TalaReviewTaskViewEnum.REVIEWER_LIST_VIEW);
    }

    /**
     * 获取代码评审任务列表（通用逻辑）
     */
    public void loadTasks(int page, int perPage, ListTalaReviewTaskCondition condition, TalaReviewTaskViewEnum viewMode) {
        if (model == null) {
            logger.info("TalaReviewTaskModel uninitialized");
            view.onListFail("TalaReviewTaskModel uninitialized");
            return;
        }

        this.run("LOADING TALA REVIEW TASK LIST...", new Runnable() {

            private Page<TalaReviewTask> result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws IOException {
                // Only the code of viewMode is sent; the author list and the commits list both use
                // AUTHOR_LIST_VIEW.
                result = model.listTasks(page, perPage, condition, viewMode.getCode());
            }

            @Override
            public void onSuccess() {
                success = true;
                // With loadOnSuccess true the view is updated from here, and onFinish skips its
                // own doLoad call.
                if (loadOnSuccess) {
                    doLoad();
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                this.throwable = throwable;
                success = false;
                result = null;
            }

            @Override
            public void onFinish() {
                // With loadOnSuccess false, doLoad runs from onFinish and reads whatever onSuccess
                // or onFail recorded.
                if (!loadOnSuccess) {
                    doLoad();
                }
            }

            private void doLoad() {
                // A null page is treated as a failure; onListFail gets an empty message when no
                // exception was recorded.
                if (success && result != null) {
                    view.onListSuccess(result);
                } else {
                    logger.info(MessageFormat.format("loadTasks Error, page={0}, perPage={1}, condition={2}, view={3}", page, perPage, condition, viewMode), throwable);
                    view.onListFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }

}
