/*
 * Shows review issues a page at a time in a tool window, with the list on the left and the chosen
 * issue's details on the right. Each page is requested through the presenter with the project's
 * shared filter condition. The presenter answers through the IssueListView callbacks: a successful
 * load stores the page as the pagination and fills the list, and delete, close and edit successes
 * reload from page 1. Selecting a row sets selectedIssue and the detail panel. getData turns that
 * selection, the pagination and the login state into the enable flags and data that the toolbar
 * actions read.
 */
package com.alibaba.tala.codeup.ui.issue;

import com.alibaba.tala.codeup.action.toggle.IssueFilterToggleAction;
import com.alibaba.tala.codeup.core.FilterService;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.Page;
import com.alibaba.tala.codeup.model.entity.Pagination;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.model.enums.IssueFilterEnum;
import com.alibaba.tala.codeup.model.enums.IssueStatusEnum;
import com.alibaba.tala.codeup.model.request.ListIssueCondition;
import com.alibaba.tala.codeup.presenter.IssueListPresenter;
import com.alibaba.tala.codeup.setting.TalaForCodeupApplicationSetting;
import com.alibaba.tala.codeup.ui.filter.Filter;
import com.alibaba.tala.codeup.ui.filter.IssueFilters;
import com.alibaba.tala.codeup.util.ActionUtil;
import com.alibaba.tala.codeup.util.IssueUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.view.IssueListView;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Constraints;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.JBSplitter;
import com.intellij.util.ui.JBUI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

public class IssueListWindow extends SimpleToolWindowPanel implements IssueListView {
    private Logger logger = Logger.getInstance(this.getClass());

    private final Project project;

    private TalaForCodeupApplicationSetting applicationSetting = TalaForCodeupApplicationSetting.getInstance();

    private final IssueListPanel issueListPanel;
    private final IssueDetailPanel issueDetailPanel;
    private final IssueFilters issueFilters;

    private IssueListPresenter presenter;
    /**
     * Page size for every request this window makes; currentPageInfo uses the size reported by the
     * returned page instead.
     */
    private final int PRE_PAGE = 15;

    /**
     * Last page result that loaded. It is null until the first load succeeds, and a failed load
     * leaves the previous value in place.
     */
    private Pagination pagination;

    /**
     * Read by getData for the delete, close and edit flags; it is reset to null whenever a new
     * list arrives or a load fails.
     */
    private ReviewIssue selectedIssue;

    public IssueListWindow(Project project) {
        super(true, false);
        this.project = project;
        this.issueListPanel = new IssueListPanel(project);
        this.issueDetailPanel = new IssueDetailPanel(project);
        this.presenter = new IssueListPresenter(project,this);
        // Must be assigned before createToolbar runs, because createToolbar iterates these filters
        // and registers the reload observer on them.
        this.issueFilters = FilterService.getInstance(project).getIssueFilters();

        ActionToolbar toolbar = createToolbar(project);
        // Makes toolbar actions resolve their data context from this panel, so they see the values
        // getData returns.
        toolbar.setTargetComponent(this);
        setToolbar(toolbar.getComponent());

        JBSplitter splitter = new JBSplitter(false, 0.7f);
        // Under this key the platform remembers where the user left the divider.
        splitter.setSplitterProportionKey("Tala.IssueListWindow.Proportion");
        splitter.setShowDividerControls(true);

        issueDetailPanel.setBorder(JBUI.Borders.empty());

        // The selection listener's value is cast to ReviewIssue before it reaches the detail
        // panel.
        issueListPanel.addIssueSelectionListener(issue -> this.issueListSelectionListener((ReviewIssue) issue));
        issueListPanel.addIssueDoubleClickListener(this::onIssueDoubleClicked);
        splitter.setFirstComponent(issueListPanel);
        splitter.setSecondComponent(issueDetailPanel);
        this.setContent(splitter);

        // First load, page 1 with the current filter condition; the result arrives through
        // onLoadIssuesSuccess or onLoadIssuesFail.
        loadIssues(1, PRE_PAGE);
    }

    @Override
    public void onLoadIssuesSuccess(Page<ReviewIssue> result) {
        // A null result still clears the table through this empty list, but keeps the old
        // pagination.
        List<ReviewIssue> records = new ArrayList<>();
        if (result != null) {
            this.pagination = result;
            records = result.getRecords();
        }
        if (issueListPanel != null) {
            issueListPanel.consume(records);
        }
        if (issueDetailPanel != null) {
            issueDetailPanel.setNoSelection();
        }
        // With no selection, the delete, close and edit flags in getData stay false until the user
        // picks a row of the new page.
        selectedIssue = null;
    }

    @Override
    public void onLoadIssuesFail(String message) {
        TalaNotification.project().info(project, TalaResourceBundle.getString("UI.IssueListWindow.LoadFailNotification"));
        if (issueListPanel != null) {
            issueListPanel.consume(new ArrayList<>());
        }
        if (issueDetailPanel != null) {
            issueDetailPanel.setNoSelection();
        }
        selectedIssue = null;
    }

    @Override
    public void onDeleteIssueSuccess(ReviewIssue issue) {
        TalaNotification.toolWindow().info(project, TalaResourceBundle.getString("UI.IssueListWindow.DeleteSuccessNotification"));
        // refresh always goes back to page 1, so deleting an issue while on page 3 lands the user
        // on page 1.
        refresh();
    }

    @Override
    public void onDeleteIssueFail(String message) {
        TalaNotification.project().info(project, TalaResourceBundle.getString("UI.IssueListWindow.DeleteFailNotification"));
    }

    @Override
    public void onCloseIssueSuccess(ReviewIssue issue) {
        TalaNotification.toolWindow().info(project, TalaResourceBundle.getString("UI.IssueListWindow.CloseSuccessNotification"));
        refresh();
    }

    @Override
    public void onCloseIssueFail(String message) {
        TalaNotification.project().info(project, TalaResourceBundle.getString("UI.IssueListWindow.CloseFailNotification"));

    }

    @Override
    public void onEditIssueSuccess(ReviewIssue issue) {
        // A successful edit also reloads from page 1.
        refresh();
    }

    @Override
    public void onEditIssueFail(String message) {

    }

    @Override
    public void onLocateIssueSuccess(ReviewIssue issue) {
        issueListPanel.selectIssue(issue);
    }

    @Override
    public void onLocateIssueFail(String message) {
        // A failed locate clears the list selection rather than keeping a stale highlight.
        issueListPanel.deSelectAll();
    }

    /**
     * Moves one page forward from the stored current page, for example from 2 to 3; before any
     * successful load it requests page 1.
     */
    public void nextPage() {
        int page = 1;
        if (pagination != null) {
            page = pagination.getCurrent() + 1;
        }
        loadIssues(page, PRE_PAGE);
    }

    public void previousPage() {
        int page = 1;
        if (pagination != null) {
            // For example, current page 3 requests page 2; whether the button is enabled comes
            // from canPrevious.
            page = pagination.getCurrent() - 1;
        }
        loadIssues(page, PRE_PAGE);
    }

    public void firstPage() {
        loadIssues(1, PRE_PAGE);
    }

    public void lastPage() {
        int page = 1;
        if (pagination != null) {
            // Asks for the page count reported by the last result, so if it reported 4 pages, page
            // 4 is requested.
            page = pagination.getPages();
        }
        loadIssues(page, PRE_PAGE);
    }

    public void refresh() {
        loadIssues(1, PRE_PAGE);
    }

    public void loadTaskIssues(String taskId) {
        ListIssueCondition condition = issueFilters.getCondition();
        presenter.listIssues(1, PRE_PAGE, condition);
    }

    /**
     * Before the first load this returns true; with current 3 of 3 pages it returns false.
     */
    private boolean canNext() {
        if (pagination != null) {
            return pagination.getCurrent() < pagination.getPages();
        }
        return true;
    }

    /**
     * No earlier page exists before a load, so this returns false; on page 2 or later it returns
     * true.
     */
    private boolean canPrevious() {
        if (pagination != null) {
            return pagination.getCurrent() > 1;
        }
        return false;
    }

    private boolean canFirst() {
        if (pagination != null) {
            return pagination.getCurrent() != 1;
        }
        return true;
    }

    private boolean canLast() {
        if (pagination != null) {
            return pagination.getCurrent() != pagination.getPages();
        }
        return true;
    }

    /**
     * Builds the range label from the stored page and the rows actually shown. For example,
     * current 2, size 15, 12 rows and total 27 give start 16, end 27 and "16-27 of 27". It returns
     * an empty string before any load and "0 rows" for an empty table.
     */
    private String currentPageInfo() {
        if (pagination == null) {
            return "";
        }

        if (issueListPanel.getTable().getRowCount() == 0) {
            return "0 rows";
        }

        int start = (pagination.getCurrent() - 1) * pagination.getSize() + 1;
        int end = start + issueListPanel.getTable().getRowCount() - 1;
        return start + "-" + end + " of " + pagination.getTotal();
    }

    private void loadIssues(int page, int prePage) {
        ListIssueCondition condition = issueFilters.getCondition();
        presenter.listIssues(page, prePage, condition);
    }

    private void reloadIssues() {
        loadIssues(1, PRE_PAGE);
    }

    private ActionToolbar createToolbar(Project project) {
        ActionManager manager = ActionManager.getInstance();

        // Three groups registered with the ActionManager are looked up by id and cast to
        // DefaultActionGroup.
        DefaultActionGroup issueListActionGroup = (DefaultActionGroup) manager.getAction(TalaDataKeys.TALA_ISSUE_LIST_GROUP_ID.getKey());
        DefaultActionGroup issueActionGroup = (DefaultActionGroup) manager.getAction(TalaDataKeys.TALA_ISSUE_ACTION_GROUP_ID.getKey());
        DefaultActionGroup commonActionGroup = (DefaultActionGroup) manager.getAction(TalaDataKeys.TALA_COMMON_ACTION_GROUP_ID.getKey());

        // The registered list group becomes a child; filters are later put first, then issue and
        // common actions follow.
        DefaultActionGroup finalActionGroup = new DefaultActionGroup(issueListActionGroup);

        // 1. filters
        DefaultActionGroup filterGroup = new DefaultActionGroup();
        for (Filter filter : issueFilters.getFilters()) {
            filterGroup.add(filter.getAction());
        }
        // 1.2 filter setting
        DefaultActionGroup filterSettingActionGroup = (DefaultActionGroup) manager.getAction(TalaDataKeys.TALA_ISSUE_FILTER_SETTING_GROUP_ID.getKey());
        // This registered group belongs to the ActionManager rather than to this window, so it is
        // emptied before the toggles are added again. Without this, each new window would append a
        // second set.
        filterSettingActionGroup.removeAll();
        // One toggle per IssueFilterEnum constant except SEARCH; the label lower-cases the name
        // and capitalizes it, so a constant named ABC would read "Abc".
        Arrays.stream(IssueFilterEnum.values())
                .filter(e -> !e.equals(IssueFilterEnum.SEARCH))
                .forEach(e -> {
                    String text = StringUtil.capitalize(e.name().toLowerCase());
                    filterSettingActionGroup.add(new IssueFilterToggleAction(text) {
                        @Override
                        protected String getFilter() {
                            // Each toggle reports its own constant's name as the filter it
                            // controls.
                            return e.name();
                        }
                    });
                });
        filterSettingActionGroup.setPopup(true);
        filterGroup.add(filterSettingActionGroup, Constraints.LAST);

        filterGroup.add(new Separator());

        // These separators go into the registered groups themselves, not into copies.
        issueListActionGroup.add(new Separator());
        issueActionGroup.add(new Separator());

        finalActionGroup.add(filterGroup, Constraints.FIRST);
        finalActionGroup.add(issueActionGroup);
        finalActionGroup.add(commonActionGroup);

        // Any change to the project's filters reloads page 1 with the new condition.
        issueFilters.addObserver((o, arg) -> {
            reloadIssues();
        });

        return manager.createActionToolbar(TalaDataKeys.TALA_ISSUE_LIST_GROUP_ID.getKey(), finalActionGroup, true);
    }

    /**
     * Prefers the group key in the filter condition, and otherwise uses the key of the first
     * configured work group.
     */
    private String getGroup() {
        ListIssueCondition condition = issueFilters.getCondition();
        if (StringUtil.isNotEmpty(condition.getGroupKey())) {
            return condition.getGroupKey();
        }
        return applicationSetting.getWorkGroupSettings().get(0).getKey();
    }

    private void onIssueDoubleClicked() {
        // The event is built from this panel's data context, so the locate action reads the
        // selected issue through ISSUE_ACTION_DATA.
        DataContext dataContext = DataManager.getInstance().getDataContext(this);
        AnActionEvent event = AnActionEvent.createFromDataContext("Tala.IssueListWindow", null, dataContext);
        ActionUtil.executeAction(TalaDataKeys.LOCATION_ISSUE_ACTION_ID.getKey(), event);
    }

    /**
     * Keeps the selection and the detail panel in step; getData reads selectedIssue on each query.
     */
    private void issueListSelectionListener(ReviewIssue issue) {
        selectedIssue = issue;
        issueDetailPanel.setData(issue);
    }

    @Nullable
    @Override
    public Object getData(String dataId) {
        // actions
        if (TalaDataKeys.ISSUE_ACTION_DELETE_ENABLE.is(dataId)) {
            // Delete needs a selected issue, a logged-in user, and that user being the issue's
            // reviewer or assignee.
            boolean enable = false;
            if (selectedIssue != null && applicationSetting.isLogin()) {
                Optional<User> userOp = applicationSetting.getLoginUser();
                if (IssueUtil.isReviewer(selectedIssue, userOp.get()) || IssueUtil.isAssignee(selectedIssue, userOp.get())) {
                    enable = true;
                }
            }
            return enable;
        }
        if (TalaDataKeys.ISSUE_ACTION_CLOSE_ENABLE.is(dataId)) {
            boolean enable = false;
            if (selectedIssue != null && applicationSetting.isLogin()) {
                Optional<User> userOp = applicationSetting.getLoginUser();
                if (IssueUtil.isReviewer(selectedIssue, userOp.get()) || IssueUtil.isAssignee(selectedIssue, userOp.get())) {
                    // Close needs the same role check, and the issue's status must not already
                    // equal the closed status name.
                    enable = !selectedIssue.getStatus().equals(IssueStatusEnum.CLOSED.getName());
                }
            }
            return enable;
        }
        if (TalaDataKeys.ISSUE_ACTION_EDIT_ENABLE.is(dataId)) {
            boolean enable = false;
            if (selectedIssue != null && applicationSetting.isLogin()) {
                Optional<User> userOp = applicationSetting.getLoginUser();
                // Edit uses the same rule as delete: a reviewer or an assignee who is logged in.
                enable = IssueUtil.isReviewer(selectedIssue, userOp.get()) || IssueUtil.isAssignee(selectedIssue, userOp.get());
            }
            return enable;
        }
        if (TalaDataKeys.ISSUE_ACTION_DATA.is(dataId) && selectedIssue != null) {
            return selectedIssue;
        }
        // 1. common
        if (TalaDataKeys.ISSUE_LIST_HOST.is(dataId)) {
            // Gives page actions this window, so they can call nextPage, refresh and the other
            // page methods.
            return this;
        }
        // 2. page
        if (TalaDataKeys.ISSUE_LIST_NEXT_PAGE_ENABLE.is(dataId)) {
            return canNext();
        }
        if (TalaDataKeys.ISSUE_LIST_PREVIOUS_PAGE_ENABLE.is(dataId)) {
            return canPrevious();
        }
        if (TalaDataKeys.ISSUE_LIST_FIRST_PAGE_ENABLE.is(dataId)) {
            return canFirst();
        }
        if (TalaDataKeys.ISSUE_LIST_LAST_PAGE_ENABLE.is(dataId)) {
            return canLast();
        }
        if (TalaDataKeys.ISSUE_LIST_CURRENT_PAGE_INFO.is(dataId)) {
            return currentPageInfo();
        }
        // 3. export
        if (TalaDataKeys.ISSUE_LIST_EXPORT_ENABLE.is(dataId)) {
            // Export is enabled only once a loaded page reports a nonzero total.
            return pagination != null && pagination.getTotal() != 0;
        }
        // 4. copy
        if (PlatformDataKeys.COPY_PROVIDER.is(dataId)) {
            // The list's table is handed out as the copy provider, so copy actions run against the
            // issue table.
            return issueListPanel.getTable();
        }

        return null;
    }

}
