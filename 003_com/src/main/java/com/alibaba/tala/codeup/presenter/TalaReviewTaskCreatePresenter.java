/*
 * Builds add-task requests for the review service in two shapes, commit-based and
 * branch-comparison, and submits them through the inherited Presenter.run task runner. Both public
 * entry points fill every request field explicitly, leaving the fields of the other shape null,
 * then call putOptions and createTask in that order, so options are on the request before it is
 * handed off. createTask reports back only through the ReviewCreateView, either the returned task
 * or a failure message. The model comes from createService and stays null until that has run with
 * a usable REST client.
 */
package com.alibaba.tala.codeup.presenter;

import com.alibaba.tala.codeup.core.RetrofitService;
import com.alibaba.tala.codeup.core.rest.service.TalaReviewTaskRestService;
import com.alibaba.tala.codeup.model.TalaReviewTaskModelImpl;
import com.alibaba.tala.codeup.model.TalaReviewTaskModel;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskTypeEnum;
import com.alibaba.tala.codeup.model.request.AddTalaReviewTaskRequest;
import com.alibaba.tala.codeup.view.ReviewCreateView;
import com.google.common.collect.Maps;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Tala 创建代码评审任务
 */
public class TalaReviewTaskCreatePresenter extends Presenter {

    private Logger logger = Logger.getInstance(this.getClass());

    /**
     * Receives every outcome of createTask, including the early failure when no model exists.
     */
    private ReviewCreateView<TalaReviewTask> view;
    /**
     * Null until createService obtains a REST service; createTask checks it before each
     * submission.
     */
    private TalaReviewTaskModel model;

    public TalaReviewTaskCreatePresenter(Project project, ReviewCreateView<TalaReviewTask> view) {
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
     * 创建代码评审任务（基于 Commits）
     */
    public void createTaskWithCommits(
            @NotNull String groupKey,
            String title,
            @NotNull String repositoryUrl,
            String iterationName,
            @NotNull List<String> revisions,
            String revisionsRelatedBranch,
            @NotNull String author,
            @NotNull List<String> reviewers
    ) {
        AddTalaReviewTaskRequest request = new AddTalaReviewTaskRequest();
        // The type code marks this as a commits request, so revisions and their related branch
        // carry the change set while the source and target branch fields are set to null.
        request.setType(TalaReviewTaskTypeEnum.COMMITS.getCode());
        request.setGroupKey(groupKey);
        request.setTitle(title);
        request.setRepositoryUrl(repositoryUrl);
        request.setIterationPlatform(null);
        request.setIterationId(null);
        request.setIterationName(iterationName);
        request.setRevisions(revisions);
        request.setRevisionsRelatedBranch(revisionsRelatedBranch);
        request.setSourceBranch(null);
        request.setTargetBranch(null);
        request.setAuthor(author);
        request.setReviewers(reviewers);
        request.setWatchers(null);
        // putOptions has to come before createTask, because createTask hands the request off as it
        // stands at that point.
        putOptions(request);
        createTask(request);
    }

    /**
     * 创建代码评审任务（基于分支对比）
     */
    public void createTaskWithBranches(
            @NotNull String groupKey,
            String title,
            @NotNull String repositoryUrl,
            String iterationName,
            @NotNull String sourceBranch,
            @NotNull String targetBranch,
            String sourceBranchLatestRevision,
            @NotNull String author,
            @NotNull List<String> reviewers,
            List<String> watchers
    ) {
        AddTalaReviewTaskRequest request = new AddTalaReviewTaskRequest();
        // Branch-compare requests send the branch pair and an optional latest source revision in
        // place of a revisions list, which is nulled; unlike the commits form, watchers are passed
        // through.
        request.setType(TalaReviewTaskTypeEnum.BRANCH_COMPARE.getCode());
        request.setGroupKey(groupKey);
        request.setTitle(title);
        request.setRepositoryUrl(repositoryUrl);
        request.setIterationPlatform(null);
        request.setIterationId(null);
        request.setIterationName(iterationName);
        request.setRevisions(null);
        request.setRevisionsRelatedBranch(null);
        request.setSourceBranch(sourceBranch);
        request.setTargetBranch(targetBranch);
        request.setSourceBranchLatestRevision(sourceBranchLatestRevision);
        request.setAuthor(author);
        request.setReviewers(reviewers);
        request.setWatchers(watchers);
        putOptions(request);
        createTask(request);
    }

    /**
     * 给代码评审创建任务（通用逻辑）
     */
    private void createTask(AddTalaReviewTaskRequest request) {
        // Fails fast through the view with a fixed message instead of queueing work that would
        // call into a null model.
        if (model == null) {
            logger.info("TalaReviewTaskModel uninitialized");
            view.onCreateFail("TalaReviewTaskModel uninitialized");
            return;
        }

        this.run("CREATING TALA REVIEW TASK...", new Runnable() {

            // These fields carry the outcome from run, onSuccess and onFail over to onFinish,
            // which is the only callback that talks to the view.
            private TalaReviewTask result;
            private boolean success;
            private Throwable throwable;

            @Override
            public void run() throws IOException {
                result = model.createTask(request);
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
                // A null result counts as a failure even without an exception; in that case
                // throwable is null and the view gets an empty string rather than null.
                if (success && result != null) {
                    view.onCreateSuccess(result);
                } else {
                    logger.info(MessageFormat.format("createTask Error, request={0}", request), throwable);
                    view.onCreateFail(throwable != null ? throwable.getMessage() : "");
                }
            }
        });
    }

    /**
     * 给创建代码评审任务相关请求包含上 Options
     */
    private void putOptions(AddTalaReviewTaskRequest request) {
        try {
            // Options are attached only when this plugin id resolves to an installed plugin;
            // otherwise setOptions is never called on the request.
            IdeaPluginDescriptor plugin = PluginManager.getPlugin(PluginId.getId("com.alipay.idea.plugin"));
            if (null != plugin) {
                Map<String, String> options = Maps.newHashMap();
                options.put("callback", "http://callback.example/tala/notify.json");
                request.setOptions(options);
            }
        } catch (Exception e) {
            logger.warn("error occurs when detecting com.alipay.idea.plugin");
        }
    }

}
