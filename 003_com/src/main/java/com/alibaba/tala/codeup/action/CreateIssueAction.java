/*
 * Creates a review issue from code shown in an editor or diff. The update check hides the action
 * when there is neither an editor nor a file, when the editor is empty, or when the diff context
 * carries a review key. On click, after login, FileUtil extracts a snippet whose project, commit,
 * branch, VCS, repository URL, content, region and path seed a new ReviewIssue. The issue also
 * gets an iteration name parsed from the branch and, inside a review-task diff, the task id and
 * its author as assignee. IssueEditorDialog then opens, and a successful create refreshes the tool
 * window's issue list.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.callback.IssueCallback;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.core.TalaToolWindowService;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.Snippet;
import com.alibaba.tala.codeup.model.entity.TalaReviewTask;
import com.alibaba.tala.codeup.model.entity.User;
import com.alibaba.tala.codeup.ui.issue.IssueEditorDialog;
import com.alibaba.tala.codeup.ui.issue.IssueListWindow;
import com.alibaba.tala.codeup.util.AlibabaGitBranchConventionUtil;
import com.alibaba.tala.codeup.util.FileUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.diff.DiffContext;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

public class CreateIssueAction extends GeneralDumbAwareAction {

    private final static Pattern AONE_ID_PATTERN = Pattern.compile("(ANT[0-9]*)");
    private final static Pattern AONE_BANK_ID_PATTERN = Pattern.compile("(ANTM[0-9]*)");
    private final static Pattern LINKE_ID_PATTERN = Pattern.compile("(EI[0-9]*)");

    public CreateIssueAction() {
        super(TalaResourceBundle.getString("ActionName.CreateIssue"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_CREATE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public void doUpdate(AnActionEvent event, Map<String, Object> actionLogContext) throws Throwable {
        // The selected editor comes from FileEditorManager for the event's project, independent of
        // the file in the context.
        Editor editor = FileEditorManager.getInstance(event.getProject()).getSelectedTextEditor();
        VirtualFile virtualFile = event.getData(CommonDataKeys.VIRTUAL_FILE);
        // Example: no editor but a selected file passes; a selected editor with a zero-length
        // document hides the action even when a file is selected.
        if ((editor == null && virtualFile == null)
                || (editor != null && editor.getDocument().getTextLength() == 0)
        ) {
            event.getPresentation().setEnabledAndVisible(false);
            return;
        }
        // The diff context is looked up by its string key; REVIEW_KEY user data on it hides the
        // action.
        DataKey<DiffContext> diffKey = DataKey.create("diff_context");
        DiffContext diffContext = event.getDataContext().getData(diffKey);
        if((null != diffContext) && (diffContext.getUserData(TalaDataKeys.REVIEW_KEY)) != null) {
            event.getPresentation().setEnabledAndVisible(false);
            return;
        }

        // Reached only when content exists and no review key is set.
        event.getPresentation().setEnabledAndVisible(true);
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@SuppressWarnings("NullableProblems") AnActionEvent event, Map<String, Object> actionLogContext) throws Throwable {
        Project project = event.getProject();
        DataContext dataContext = event.getDataContext();
        // The service is resolved up front so the success callback can refresh whichever issue
        // list window exists when creation finishes.
        TalaToolWindowService talaToolWindowService = TalaToolWindowService.getInstance(project);
        LoginUtil.loginAndDo(event, () -> {
            IssueCallback callback = new IssueCallback() {
                @Override
                public void onCreateSuccess(ReviewIssue issue) {
                    IssueListWindow talaIssueListWindow = talaToolWindowService.getIssueListWindow();
                    if (null != talaIssueListWindow){
                        talaIssueListWindow.refresh();
                    }
                }
            };

            // An empty snippet means no dialog opens and no message is shown.
            Optional<Snippet> snippet = FileUtil.getSnippet(project, dataContext);
            snippet.ifPresent(e -> {
                ReviewIssue issue = ReviewIssue.builder()
                        .app(e.getProject())
                        .commitId(e.getCommitId())
                        .branch(e.getBranch())
                        .vcs(e.getVcs())
                        .repositoryUrl(e.getRepoUrl())
                        .content(e.getContent())
                        .region(e.getRegion())
                        .filePath(e.getFilePath())
                        .build();

                issue.setIterationName(extractAliIterationName(e));
                // Task id and assignee are written on every issue, as null when no review task is
                // found.
                putTaskIdAndAssigneeIfExists(issue, event);
                // Passes true here, where EditIssueAction passes false for an existing issue.
                IssueEditorDialog dialog = new IssueEditorDialog(project, issue, callback, true);
                dialog.show();
            });
        });

    }

    private String extractAliIterationName(Snippet snippet) {
        // A null snippet or empty branch yields an empty string rather than null.
        if (snippet == null || StringUtil.isEmpty(snippet.getBranch())) {
            return "";
        }
        return AlibabaGitBranchConventionUtil.parseAoneOrLinkeChangeId(snippet.getBranch());
    }

    private void putTaskIdAndAssigneeIfExists(ReviewIssue issue, AnActionEvent event) {
        /**
         * 创建issue时需要将taskId和assignee一并传入。
         */
        Long taskId = null;
        User assignee = null;

        // Lookup failures are swallowed, and the finally block still writes both fields, so the
        // issue ends with values from the task or nulls.
        try {
            DataKey<DiffContext> diffKey = DataKey.create("diff_context");
            DiffContext diffContext = event.getDataContext().getData(diffKey);
            if (null != diffContext) {
                // The review task rides on the diff context as user data, and its author becomes
                // the assignee.
                TalaReviewTask task = diffContext.getUserData(TalaDataKeys.TALA_REVIEW_TASK_KEY);
                if (null != task) {
                    taskId = task.getId();
                    assignee = task.getAuthor();
                }
            }
        } catch (Exception e) {
            // do nothing
        } finally {
            issue.setTalaReviewTaskId(taskId);
            issue.setAssignee(assignee);
        }

    }


}
