/*
 * Builds the task tool window: a toolbar of filter actions followed by a registered action group,
 * over a split pane with the task list taking 70% on the left and the preview on the right. Its
 * own presenter loads page 1 when the window is built and whenever any filter changes, but only
 * while logged in, and the result replaces the list through initTasks. Later pages are fetched by
 * the list panel itself. The window also answers data requests for the selected task so toolbar
 * and menu actions can act on it.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskListPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.filter.Filter;
import com.alibaba.tala.codeup.ui.filter.TalaTaskFilters;
import com.alibaba.tala.codeup.ui.filter.TalaTaskSearchFilter;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.view.ReviewDetailView;
import com.alibaba.tala.codeup.view.ReviewListView;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.JBSplitter;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class TalaTaskListWindow extends SimpleToolWindowPanel implements ReviewListView<TalaReviewTask>, ReviewDetailView<TalaReviewTask> {
    /**
     * Shared with TalaTaskListPanel, which uses it both for its page requests and to work out
     * which page comes next.
     */
    public final static int PER_PAGE = 10;
    private Project project;
    private TalaTaskFilters talaTaskFilters;
    private TalaTaskListPanel talaTaskListPanel;
    private TalaTaskPreviewPanel talaTaskPreviewPanel;
    private TalaReviewTaskListPresenter presenter;

    public TalaTaskListWindow(Project project) {
        super(true, false);
        this.project = project;
        talaTaskFilters = FilterService.getInstance(project).getTalaTaskFilters();
        // This presenter only requests page 1, so its results always replace the list in
        // onListSuccess.
        presenter = new TalaReviewTaskListPresenter(project, this);
        ActionToolbar toolbar = createToolbar(project);
        // Makes toolbar actions take their data context from this window, so they reach getData
        // below.
        toolbar.setTargetComponent(this);
        setToolbar(toolbar.getComponent());
        talaTaskPreviewPanel = new TalaTaskPreviewPanel(project);
        // The preview is created first because the list panel needs it to show each selection.
        talaTaskListPanel = new TalaTaskListPanel(project, talaTaskPreviewPanel);
        JBSplitter splitter = new JBSplitter(false, 0.7f);
        splitter.setFirstComponent(talaTaskListPanel);
        splitter.setSecondComponent(talaTaskPreviewPanel);
        setContent(splitter);
        // If not logged in, the list stays empty until refreshTaskList is called again while
        // logged in.
        refreshTaskList();
    }

    public void refreshTaskList() {
        // Always page 1, so a filter change throws away any pages added by load-more.
        if (TalaForCodeupApplicationSetting.getInstance().isLogin()) {
            Pair<ListTalaReviewTaskCondition, TalaReviewTaskViewEnum> conditionPair = talaTaskFilters.getCondition();
            presenter.loadTasks(1, PER_PAGE, conditionPair.first, conditionPair.second);
        }
    }

    @Override
    public void onListSuccess(Page<TalaReviewTask> result) {
        talaTaskListPanel.initTasks(result.getRecords());
    }

    @Override
    public void onListFail(String message) {
        TalaNotification.toolWindow().warn(project, TalaResourceBundle.getString("UI.TalaTaskListWindow.LoadFailNotification"));
    }

    /**
     * Loaded details are not used by this window; only failures are reported.
     */
    @Override
    public void onLoadSuccess(TalaReviewTask result) {

    }

    @Override
    public void onLoadFail(String message) {
        TalaNotification.toolWindow().warn(project, TalaResourceBundle.getString("UI.TalaTaskListWindow.LoadDetailFailNotification"));
    }

    private ActionToolbar createToolbar(Project project) {
        ActionManager manager = ActionManager.getInstance();
        DefaultActionGroup finalActionGroup = new DefaultActionGroup();

        DefaultActionGroup filterGroup = new DefaultActionGroup();
        // Each filter adds its action, and a separator follows every search filter.
        for (Filter filter : talaTaskFilters.getFilters()) {
            filterGroup.add(filter.getAction());
            if (filter instanceof TalaTaskSearchFilter) {
                filterGroup.add(new Separator());
            }
        }

        // Every change to any filter reloads the list from the first page.
        talaTaskFilters.addObserver((o, arg) -> refreshTaskList());
        finalActionGroup.add(filterGroup, Constraints.FIRST);
        finalActionGroup.add(new Separator());

        // The registered id must name a DefaultActionGroup, or this cast fails.
        DefaultActionGroup group = (DefaultActionGroup) manager.getAction(TalaDataKeys.TALA_TASK_LIST_TOOLBAR_GROUP_ID.getKey());
        finalActionGroup.add(group);
        finalActionGroup.add(new Separator());
        return manager.createActionToolbar("Tala.Pro.TalaTaskList", finalActionGroup, true);
    }

    @Nullable
    @Override
    public Object getData(String dataId) {
        // Returns a pair of the current view and an Optional selection rather than the task
        // itself. The Optional is empty when no row is selected. All other keys go to the
        // superclass.
        if (TalaDataKeys.SELECTED_TALA_REVIEW_TASK.is(dataId)) {
            TalaReviewTaskViewEnum view = (TalaReviewTaskViewEnum) talaTaskFilters.getCondition().getSecond();
            Optional<TalaReviewTask> taskOp = talaTaskListPanel.getSelectedTask();
            return Pair.create(view, taskOp);
        }

        return super.getData(dataId);
    }
}
