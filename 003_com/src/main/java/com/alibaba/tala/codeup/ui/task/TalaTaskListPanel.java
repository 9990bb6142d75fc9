/*
 * Shows review tasks as a paged list in the task tool window and pushes the selected task into a
 * preview panel. The convert function turns each task into a list cell, and the cell's status text
 * and icon depend on the list view (author or reviewer) chosen in the project's task filters at
 * the time the cell is built. The window loads the first page and hands it to initTasks. The
 * load-more button asks this panel's own presenter for later pages, which come back through
 * onListSuccess or onListFail. Selecting a row builds a preview of branches, reviewers, watchers
 * and a link.
 */
package com.alibaba.tala.codeup.ui.task;

import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.Avatar;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.TalaReviewTaskParticipant;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskParticipantTypeEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskStatusEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskTypeEnum;
import com.alibaba.tala.codeup.model.enums.TalaReviewTaskViewEnum;
import com.alibaba.tala.codeup.model.request.ListTalaReviewTaskCondition;
import com.alibaba.tala.codeup.presenter.TalaReviewTaskListPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.filter.TalaTaskFilters;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.UserUtil;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.ReviewListView;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.util.text.DateFormatUtil;

import icons.IntellijCommunityIcons;
import icons.TalaIcons;

import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;

public class TalaTaskListPanel extends ReviewListPanel<TalaReviewTask> implements ReviewListView<TalaReviewTask> {
    /**
     * Created with this panel as its view, so pages it loads are appended here by onListSuccess
     * instead of replacing the list.
     */
    private TalaReviewTaskListPresenter taskPresenter;
    private TalaTaskPreviewPanel talaTaskPreviewPanel;

    /**
     * The avatar is always the default icon with an empty string. The status icon and text read
     * the current filter view each time a cell is built, so the same task can show differently
     * under the author and reviewer views. The date is the task's open time in pretty form.
     */
    Function<TalaReviewTask, ReviewListCellVO<TalaReviewTask>> convert = (task) ->
            ReviewListCellVO.<TalaReviewTask>builder()
            .id(task.getId())
            .title(task.getTitle())
            .statusIcon(extractStatusIcon(task))
            .authorName(UserUtil.beautifyUserName(task.getAuthor()))
            .authorAvatar(Avatar.of("", TalaIcons.DefaultAvatar))
            .authorUid(task.getAuthor().getEmpId())
            .app(task.getApp())
            .branchInfo(extractBranchInfo(task))
            .date(DateFormatUtil.formatPrettyDateTime(task.getOpenTime()))
            .status(extractStatusDescription(task))
            .review(task)
            .build();


    public TalaTaskListPanel(Project project, TalaTaskPreviewPanel previewPanel) {
        super(project, TalaDataKeys.TALA_TASK_LIST_CONTEXT_MENU_GROUP_ID.getKey());
        talaTaskPreviewPanel = previewPanel;
        taskPresenter = new TalaReviewTaskListPresenter(project, this);
        // The list starts empty until the window's first page arrives through initTasks.
        initReviews(Lists.newArrayList(), convert, 0);
    }

    /**
     * Called from TalaTaskListWindow.onListSuccess with page 1, replacing whatever was loaded
     * before.
     */
    public void initTasks(List<TalaReviewTask> tasks) {
        initReviews(tasks, convert, TalaTaskListWindow.PER_PAGE);
    }

    @Override
    public void onLoadMoreButtonClicked() {
        // Reads the same filter state the window used, so later pages follow the same condition
        // and view as the rows already shown.
        TalaTaskFilters filters = FilterService.getInstance(project).getTalaTaskFilters();
        Pair<ListTalaReviewTaskCondition, TalaReviewTaskViewEnum> condition = filters.getCondition();

        // next page after the pages already loaded into the list
        Double d = (reviewListModel.getSize()/(double)TalaTaskListWindow.PER_PAGE);
        // With 20 rows loaded, d is 2.0 and page 3 is requested. With 15 rows, ceil(1.5) is 2, so
        // page 3 is also requested.
        int page = ((int) Math.ceil(d)) + 1 ;
        taskPresenter.loadTasks(page, TalaTaskListWindow.PER_PAGE, condition.first, condition.second);
    }

    /**
     * Single clicks do nothing here; selection changes are handled in onReviewListChanged.
     */
    @Override
    public void onReviewListClicked(MouseEvent e) {

    }

    @Override
    public void onReviewListDoubleClicked() {
        // The data context of this component reaches up through its parent components, so the
        // show-detail action can read SELECTED_TALA_REVIEW_TASK from TalaTaskListWindow.getData.
        DataContext dataContext = DataManager.getInstance().getDataContext(this);
        AnActionEvent event = AnActionEvent.createFromDataContext("TalaTaskListPanel",null,dataContext);
        ActionUtil.executeAction(TalaDataKeys.TALA_TASK_SHOW_DETAIL_ACTION_ID.getKey(), event);
    }

    @Override
    public void onReviewListRightClicked(MouseEvent e) {
        // Selects the row under the pointer before the context menu group given to the superclass
        // runs, so menu actions apply to the clicked row. On an empty list locationToIndex gives
        // -1, which clears the selection.
        JList target = (JList)e.getSource();
        int row = target.locationToIndex(e.getPoint());
        target.setSelectedIndex(row);
    }

    @Override
    public void onReviewListChanged(ListSelectionEvent e) {
        // With no selection, nothing is updated and the preview keeps its last content.
        Optional<TalaReviewTask> taskOp = getSelectedTask();
        if (taskOp.isPresent()) {
            List<Pair<User, String>> reviewers = Lists.newArrayList();
            List<User> watchers = Lists.newArrayList();
            // Participants are split by type code. Reviewers are paired with their participant
            // status, watchers keep only the user, and participants of any other type are dropped.
            // With no participants, both lists stay empty.
            if (Utils.isNotEmpty(taskOp.get().getParticipants())) {
                reviewers = taskOp.get().getParticipants().stream()
                        .filter(x -> TalaReviewTaskParticipantTypeEnum.REVIEWER.getCode().equals(x.getType()))
                        .map(x -> Pair.create(x.getParticipant(), x.getParticipantStatus()))
                        .collect(Collectors.toList());

                watchers = taskOp.get().getParticipants().stream()
                        .filter(x -> TalaReviewTaskParticipantTypeEnum.WATCHER.getCode().equals(x.getType()))
                        .map(TalaReviewTaskParticipant::getParticipant)
                        .collect(Collectors.toList());
            }

            String source = taskOp.get().getSourceBranch();
            // For revision comparisons the branch fields hold revision ids, so they are cut to
            // their first 8 characters; other task types show the names in full.
            if (TalaReviewTaskTypeEnum.REVISION_COMPARE.getCode().equals(taskOp.get().getType())) {
                source = taskOp.get().getSourceBranch().substring(0, 8);
            }

            String target = taskOp.get().getTargetBranch();
            if (TalaReviewTaskTypeEnum.REVISION_COMPARE.getCode().equals(taskOp.get().getType())) {
                target = taskOp.get().getTargetBranch().substring(0, 8);
            }

            String url = null;
            // Only revision-compare tasks get a link. The ext JSON is parsed into a map and its
            // "url" entry is read. Any exception while parsing or reading is swallowed, which
            // leaves url null.
            if (TalaReviewTaskTypeEnum.REVISION_COMPARE.getCode().equals(taskOp.get().getType())) {
                try {
                    Gson gson = new Gson();
                    Map<String, Object> ext = gson.fromJson(taskOp.get().getExt(), Map.class);
                    if (ext.containsKey("url")) {
                        url = (String) ext.get("url");
                    }
                } catch (Exception e1) {

                }
            }

            // A new value is built for each selection, and every field not set here keeps its
            // builder default.
            ReviewPreviewVO vo = ReviewPreviewVO.builder()
                    .sourceBranch(source)
                    .targetBranch(target)
                    .author(taskOp.get().getAuthor())
                    .reviewers(reviewers)
                    .watchers(watchers)
                    .revisionsRelatedBranch(taskOp.get().getRevisionsRelatedBranch())
                    .url(url)
                    .build();
            talaTaskPreviewPanel.update(vo);
        }

    }

    @Override
    public void onListSuccess(Page<TalaReviewTask> result) {
        // Pages arriving here come from load-more requests and are added after the rows already in
        // the list.
        appendReviews(result.getRecords(), convert, TalaTaskListWindow.PER_PAGE);
    }

    @Override
    public void onListFail(String message) {
        // The presenter's message is not shown; a fixed localized warning is used instead.
        TalaNotification.toolWindow().warn(project, TalaResourceBundle.getString("UI.TalaTaskListWindow.LoadFailNotification"));
    }

    /**
     * Empty when no row is selected. The window's getData uses this to expose the selection to
     * actions.
     */
    public Optional<TalaReviewTask> getSelectedTask() {
        ReviewListCellVO<TalaReviewTask> review = getSelectedReview();
        if (review == null) {
            return Optional.empty();
        }
        return Optional.of(review.getReview());
    }

    /**
     * 抽取任务状态，基于过滤条件抽取
     */
    private String extractStatus(TalaReviewTask task) {
        // Any view other than author or reviewer keeps this ongoing default. In the reviewer view,
        // the first participant of any type whose emp id matches the logged-in user supplies the
        // status. When no participant matches, the status of a fresh, empty participant is used.
        String status = TalaReviewTaskStatusEnum.ONGOING.getCode();
        User currentUser = TalaForCodeupApplicationSetting.getInstance().loginUser;
        TalaReviewTaskViewEnum view = FilterService.getInstance(project).getTalaTaskFilters().getCondition().second;
        switch (view) {
            case AUTHOR_LIST_VIEW:
                status = task.getTaskStatus();
                break;
            case REVIEWER_LIST_VIEW:
                 status = task.getParticipants().stream()
                        .filter(x -> x.getParticipant().getEmpId().equals(currentUser.getEmpId()))
                        .findFirst().orElse(new TalaReviewTaskParticipant()).getParticipantStatus();
                break;
        }
        return status;
    }

    /**
     * 抽取状态的图标
     */
    private Icon extractStatusIcon(TalaReviewTask task) {
        TalaReviewTaskViewEnum view = FilterService.getInstance(project).getTalaTaskFilters().getCondition().second;
        // Only a done status in the reviewer view gets an icon. Author-view and ongoing rows get
        // null.
        if (TalaReviewTaskStatusEnum.DONE.getCode().equals(extractStatus(task)) && TalaReviewTaskViewEnum.REVIEWER_LIST_VIEW == view) {
            return IntellijCommunityIcons.TaskDone;
        }
        return null;
    }

    /**
     * 抽取状态文字描述
     */
    private String extractStatusDescription(TalaReviewTask task) {
        // Each of the four view and status pairs maps to its own resource text. Any other
        // combination returns null, for example a reviewer-view row whose status came from the
        // empty fallback participant.
        String status = extractStatus(task);
        TalaReviewTaskViewEnum view = FilterService.getInstance(project).getTalaTaskFilters().getCondition().second;
        if (view == TalaReviewTaskViewEnum.AUTHOR_LIST_VIEW && TalaReviewTaskStatusEnum.ONGOING.getCode().equals(status)) {
            return TalaResourceBundle.getString("General.OngoingForAuthor");
        } else if (view == TalaReviewTaskViewEnum.AUTHOR_LIST_VIEW && TalaReviewTaskStatusEnum.DONE.getCode().equals(status)) {
            return TalaResourceBundle.getString("General.DoneForAuthor");
        } else if (view == TalaReviewTaskViewEnum.REVIEWER_LIST_VIEW && TalaReviewTaskStatusEnum.ONGOING.getCode().equals(status)) {
            return TalaResourceBundle.getString("General.OngoingForReviewer");
        } else if (view == TalaReviewTaskViewEnum.REVIEWER_LIST_VIEW && TalaReviewTaskStatusEnum.DONE.getCode().equals(status)) {
            return TalaResourceBundle.getString("General.DoneForReviewer");
        }
        return null;
    }

    /**
     * 抽取分支信息描述
     */
    private String extractBranchInfo(TalaReviewTask task) {
        // Branch compares show the source branch. Commit tasks list at most 5 revisions, each cut
        // to 8 characters, and add "..." when there are more; with 7 revisions that gives five
        // short ids followed by "...". A commit task with no revisions falls through to the empty
        // string. Revision compares shorten only ids longer than 8 characters.
        if (TalaReviewTaskTypeEnum.BRANCH_COMPARE.getCode().equals(task.getType())) {
            return "branch: " + task.getSourceBranch();
        } else if (TalaReviewTaskTypeEnum.COMMITS.getCode().equals(task.getType())) {
            if (Utils.isNotEmpty(task.getRevisions())) {
                String commits = task.getRevisions().stream()
                        .map(x -> x.substring(0, 8))
                        .limit(5)
                        .reduce((x, y) -> x + ", " + y)
                        .orElse("");
                if (task.getRevisions().size() > 5) {
                    commits += "...";
                }
                return "commits: " + commits;
            }
        } else if (TalaReviewTaskTypeEnum.REVISION_COMPARE.getCode().equals(task.getType())) {
            return "before: " + ((task.getSourceBranch().length() > 8) ? task.getSourceBranch().substring(0, 8) : task.getSourceBranch()) + "  "
                    + "after: " +  ((task.getTargetBranch().length() > 8) ? task.getTargetBranch().substring(0, 8) : task.getTargetBranch());
        }
        return "";
    }
}
