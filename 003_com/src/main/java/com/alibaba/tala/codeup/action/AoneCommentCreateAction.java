/*
 * Lets a reviewer add a comment to a code review from inside a diff viewer. doUpdate shows the
 * action only when an editor or file is in context and the diff context carries an AoneReview
 * under REVIEW_KEY. doActionPerformed repeats those checks as exceptions, finds the local Git
 * repository for the review's app and asks for the comment text. addRequestContext then fills the
 * request's line, path and commit ids from the diff editor and the diff request's two sides. An
 * AoneCommentCreatePresenter sends the request, and an inline view records the outcome and
 * refreshes the open review detail tab. getContext applies the same side rules to produce a base
 * commit and a line code.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.enums.CommentSideEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.model.request.CreateMergeRequestCommentRequest;
import com.alibaba.tala.codeup.presenter.AoneCommentCreatePresenter;
import com.alibaba.tala.codeup.ui.comment.AoneCommentEditDialog;
import com.alibaba.tala.codeup.ui.task.AoneReviewDetailWindow;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.alibaba.tala.codeup.view.AoneCommentCreateView;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.diff.DiffContext;
import com.intellij.diff.contents.DiffContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.requests.SimpleDiffRequest;
import com.intellij.diff.tools.util.DiffDataKeys;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;

import git4idea.repo.GitRepository;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;

public class AoneCommentCreateAction extends GeneralDumbAwareAction {

    public AoneCommentCreateAction() {
        super(TalaResourceBundle.getString("ActionName.AoneCommentCreate"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_COMMENT_CREATE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(getClass());
    }

    @Override
    public boolean checkLogin() {
        // Login is checked against the toolkit login, and login below starts the toolkit login
        // flow.
        return LoginUtil.checkToolkitLogin();
    }

    @Override
    public void login(AnActionEvent e) {
        LoginUtil.toolkitLogin();
    }

    @Override
    public void doUpdate(AnActionEvent e, Map<String, Object> logContext) {
        // The selected text editor and the event's file are only used to decide whether there is
        // anything to comment on.
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(e.getProject());
        Editor editor = fileEditorManager.getSelectedTextEditor();
        VirtualFile virtualFile = e.getData(CommonDataKeys.VIRTUAL_FILE);
        // The action is hidden when there is neither an editor nor a file, or when the selected
        // editor's document is empty. Because && binds before ||, an editor with text passes even
        // without a virtual file.
        if (editor == null && virtualFile == null || (editor != null && editor.getDocument().getTextLength() == 0)) {
            e.getPresentation().setEnabledAndVisible(false);
            return;
        }
        DataContext dataContext = e.getDataContext();
        // Data keys are matched by name, so this reads whatever the diff viewer registered under
        // "diff_context".
        DataKey<DiffContext> diffContextDataKey = DataKey.create("diff_context");
        DiffContext diffContext = dataContext.getData(diffContextDataKey);
        if (diffContext == null) {
            e.getPresentation().setEnabledAndVisible(false);
            return;
        }
        // The review is attached as user data on the diff context. Without it there is nothing to
        // comment on, so the action is hidden.
        AoneReview review = (AoneReview) diffContext.getUserData(TalaDataKeys.REVIEW_KEY);
        if (review == null) {
            e.getPresentation().setEnabledAndVisible(false);
            return;
        }

        // The action is shown only after all three checks pass.
        e.getPresentation().setEnabledAndVisible(true);
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {

        Project project = e.getProject();
        DataContext dataContext = e.getDataContext();
        DataKey<DiffContext> diffContextDataKey = DataKey.create("diff_context");
        DiffContext diffContext = dataContext.getData(diffContextDataKey);
        // These are the same lookups as in doUpdate, but a failure here raises TalaException
        // instead of hiding the action.
        if (diffContext == null) {
            throw new TalaException("no diffContext found");
        }
        AoneReview review = (AoneReview) diffContext.getUserData(TalaDataKeys.REVIEW_KEY);
        if (review == null) {
            throw new TalaException("no review found in diffContext");
        }

        // The app name parsed from the review's detail URL must be a key of the project's local
        // Git repositories. That repository's root is later used to make file paths relative.
        String app = RepositoryUrlUtil.extractAppFromVO(review.getDetailUrl());
        Map<String, GitRepository> allApps = MultiGitRepositoryUtil.getAllApps(project);
        if (!allApps.containsKey(app)) {
            throw new TalaException("no app found in local repositories");
        }
        AoneCommentEditDialog dialog = new AoneCommentEditDialog(project, AoneCommentEditDialog.Mode.CREATE);
        dialog.show();
        // Cancelling the dialog ends the action with no request and no stat.
        if (dialog.isOK()) {
            // One trace id links the success or failure stat recorded by the view callbacks to
            // this comment creation.
            String traceId = PluginUtils.generateTraceId(EventTypeEnum.AONE_COMMENT_CREATE);
            String comment = dialog.getComment();
            AoneCommentCreateView commentCreateView = new AoneCommentCreateView() {
                private AoneReviewDetailWindow relatedDetailWin;

                {
                    ToolWindowManager toolWindowManager = ToolWindowManager.getInstance(project);
                    ToolWindow toolWindow = toolWindowManager.getToolWindow(TalaDataKeys.TALA_FOR_AONE_TOOL_WINDOW_ID.getKey());
                    ContentManager contentManager = toolWindow.getContentManager();
                    String contentName = TalaResourceBundle.getString("DisplayName.ReviewDetail") + review.getId();
                    Content content = contentManager.findContent(contentName);
                    relatedDetailWin = (AoneReviewDetailWindow) content.getComponent();
                }

                @Override
                public void onCreateCommentSuccess(AoneComment createResult) {
                    // Records a successful end under the trace id, then notifies the user.
                    PluginUtils.statDeployEnd(true, "comment create succeed", new REvent(EventTypeEnum.AONE_COMMENT_CREATE, traceId, EventDomainEnum.CODEUP_CR.name()));
                    TalaNotification.aoneToolWindow().info(project, TalaResourceBundle.getString("General.SuccessNotification"));
                    // The comment list is reloaded before the detail window itself, so the new
                    // comment shows up in the open tab.
                    relatedDetailWin.getCommentPanel().refreshList();
                    relatedDetailWin.refresh();
                }

                @Override
                public void onCreateCommentFail(String tip) {
                    // A failure is recorded under the same trace id and shown only as a generic
                    // warning; the tip text is not displayed.
                    PluginUtils.statDeployEnd(false, "comment create failed", new REvent(EventTypeEnum.AONE_COMMENT_CREATE, traceId, EventDomainEnum.CODEUP_CR.name()));
                    TalaNotification.aoneToolWindow().warn(project, TalaResourceBundle.getString("General.FailedNotification"));
                }
            };
            CreateMergeRequestCommentRequest createMergeRequestCommentRequest = new CreateMergeRequestCommentRequest();
            createMergeRequestCommentRequest.setNote(comment);
            // The comment is sent as published rather than as a draft.
            createMergeRequestCommentRequest.setDraft(Boolean.FALSE);

            // This fills in line, path, commit ids and side. A TalaException thrown here stops the
            // action before any request is sent.
            addRequestContext(createMergeRequestCommentRequest, allApps.get(app), e.getDataContext());

            AoneCommentCreatePresenter presenter = new AoneCommentCreatePresenter(project, commentCreateView);
            // The review id and project id identify the target, and the presenter reports back
            // through commentCreateView.
            presenter.create(review.getId(), review.getProjectId(), traceId, createMergeRequestCommentRequest);
        }
    }

    /**
     * Sets the comment position from the diff viewer's current editor and request. Each side's
     * commit id and path come from that side's revision info when present, and from the request
     * titles otherwise.
     */
    public void addRequestContext(CreateMergeRequestCommentRequest createMergeRequestCommentRequest, @NotNull GitRepository repository, @NotNull DataContext dataContext) {
        String projectBasePath = repository.getRoot().getPath();
        Editor editor = dataContext.getData(DiffDataKeys.CURRENT_EDITOR);
        SelectionModel selectionModel = editor.getSelectionModel();
        Document document = editor.getDocument();
        // The line is the 1-based line of the selection start. For example, a selection starting
        // on the document's first line gives 1.
        Integer startLine = document.getLineNumber(selectionModel.getSelectionStart()) + 1;
        createMergeRequestCommentRequest.setLine(startLine.longValue());
        // start context
        DiffRequest diffRequest = dataContext.getData(DiffDataKeys.DIFF_REQUEST);
        // Content 0 is the left (base) side and content 1 is the right side of the two-sided
        // request.
        SimpleDiffRequest simpleDiffRequest = (SimpleDiffRequest) diffRequest;
        // Each side is a file path and revision pair, or null when that side carries no revision
        // info.
        Pair<FilePath, VcsRevisionNumber> left = simpleDiffRequest.getContents().get(0).getUserData(Key.create("Diff.RevisionInfo"));
        Pair<FilePath, VcsRevisionNumber> right = simpleDiffRequest.getContents().get(1).getUserData(Key.create("Diff.RevisionInfo"));
        dataContext.getData(DiffDataKeys.CURRENT_CHANGE_RANGE);
        String filePath = "";
        String commitId = "";
        String baseCommitId = "";
        CommentSideEnum commentSide = CommentSideEnum.RIGHT;
        // With both sides, the comment compares the left revision to the right one. The path drops
        // the repository root and the slash after it: root /work/app and /work/app/src/A.java give
        // src/A.java.
        if (left != null && right != null) {
            filePath = right.first.getPath().substring(projectBasePath.length() + 1);
            baseCommitId = left.second.asString();
            commitId = right.second.asString();
        } else if (left == null && right != null) {
            // added
            filePath = right.first.getPath().substring(projectBasePath.length() + 1);
            // Only the right side exists, so both commit ids are the right revision.
            baseCommitId = right.second.asString();
            commitId = right.second.asString();
        } else if (left != null) {
            // deleted
            filePath = left.first.getPath();
            // Only the left side exists, so both ids are the left revision and its path is used
            // unchanged.
            baseCommitId = left.second.asString();
            commitId = left.second.asString();
        } else {
            // Neither side has revision info. The path is parsed from a request title of the form
            // "name (folder)", and the revisions are taken from the content titles.
            String leftTitle = simpleDiffRequest.getContentTitles().get(0);
            String rightTitle = simpleDiffRequest.getContentTitles().get(1);
            try {
                String title = simpleDiffRequest.getTitle();
                int bracket = title.indexOf('(');
                // Example: the title "A.java (/work/app/src)" gives name A.java and folder
                // /work/app/src. Backslashes become slashes, the two parts are joined into
                // /work/app/src/A.java, and removing the root /work/app leaves src/A.java.
                String filenameBranchIn = title.substring(0, bracket).trim();
                String folderPathIn = title.substring(bracket + 1, title.length() - 1).trim();
                folderPathIn = folderPathIn.replaceAll(Pattern.quote("\\"), "/");
                filePath = (folderPathIn + "/" + filenameBranchIn).substring(projectBasePath.length() + 1);
            } catch (Exception e) {
                // Any parse failure falls back to the literal path Unknown. Examples are a title
                // without '(' or a joined path shorter than the root.
                filePath = "Unknown";
            }
            // revisions taken from the content titles
            if (isRevision(leftTitle) && isRevision(rightTitle)) {
                baseCommitId = leftTitle;
                commitId = rightTitle;
            } else if (!isRevision(leftTitle) && isRevision(rightTitle)) {
                baseCommitId = rightTitle;
                commitId = rightTitle;
            } else if (isRevision(leftTitle) && !isRevision(rightTitle)) {
                baseCommitId = leftTitle;
                commitId = leftTitle;
            } else {
                throw new TalaException("left null and right null");
            }
        }
        // end context

        createMergeRequestCommentRequest.setComparisonCommitId(baseCommitId);
        createMergeRequestCommentRequest.setCommitId(commitId);
        createMergeRequestCommentRequest.setPath(filePath);
        // The comment side is RIGHT whichever branch ran.
        createMergeRequestCommentRequest.setSide(commentSide.getSide());
    }

    public Pair<String, String> getContext(@NotNull GitRepository repository, @NotNull DataContext dataContext) {

        String baseCommitId = null;
        String filePath = null;
        String lineCode = null;

        String projectBasePath = repository.getRoot().getPath();
        Editor editor = dataContext.getData(DiffDataKeys.CURRENT_EDITOR);
        SelectionModel selectionModel = editor.getSelectionModel();
        Document document = editor.getDocument();
        Integer startLine = document.getLineNumber(selectionModel.getSelectionStart()) + 1;

        // start context
        DiffRequest diffRequest = dataContext.getData(DiffDataKeys.DIFF_REQUEST);
        SimpleDiffRequest simpleDiffRequest = (SimpleDiffRequest) diffRequest;
        Pair<FilePath, VcsRevisionNumber> left = simpleDiffRequest.getContents().get(0).getUserData(Key.create("Diff.RevisionInfo"));
        Pair<FilePath, VcsRevisionNumber> right = simpleDiffRequest.getContents().get(1).getUserData(Key.create("Diff.RevisionInfo"));
        if (left != null && right != null) {
            filePath = right.first.getPath().substring(projectBasePath.length() + 1);
            // Unlike addRequestContext, the base commit here is the right revision when both sides
            // exist.
            baseCommitId = right.second.asString();
            lineCode = String.format("%s_%d_%d", DigestUtils.sha1Hex(filePath), startLine, startLine);
        } else if (left == null && right != null) {
            // added
            filePath = right.first.getPath().substring(projectBasePath.length() + 1);
            baseCommitId = right.second.asString();
            lineCode = String.format("%s_%d_%d", DigestUtils.sha1Hex(filePath), 0, startLine);
        } else if (left != null && right == null) {
            // deleted
            filePath = left.first.getPath();
            baseCommitId = left.second.asString();
            lineCode = String.format("%s_%d_%d", DigestUtils.sha1Hex(filePath), startLine, 0);
        } else {
            String leftTitle = simpleDiffRequest.getContentTitles().get(0);
            String rightTitle = simpleDiffRequest.getContentTitles().get(1);
            try {
                String title = simpleDiffRequest.getTitle();
                int bracket = title.indexOf('(');
                String filenameBranchIn = title.substring(0, bracket).trim();
                String folderPathIn = title.substring(bracket + 1, title.length() - 1).trim();
                folderPathIn = folderPathIn.replaceAll(Pattern.quote("\\"), "/");
                filePath = (folderPathIn + "/" + filenameBranchIn).substring(projectBasePath.length() + 1);
            } catch (Exception e) {
                filePath = "Unknown";
            }
            // revisions taken from the content titles
            if (isRevision(leftTitle) && isRevision(rightTitle)) {
                // The title branches mirror the revision-info ones: the right title is preferred
                // as base when it qualifies. The line code zeroes whichever side is not a
                // revision.
                baseCommitId = rightTitle;
                lineCode = String.format("%s_%d_%d", DigestUtils.sha1Hex(filePath), startLine, startLine);
            } else if (!isRevision(leftTitle) && isRevision(rightTitle)) {
                baseCommitId = rightTitle;
                lineCode = String.format("%s_%d_%d", DigestUtils.sha1Hex(filePath), 0, startLine);
            } else if (isRevision(leftTitle) && !isRevision(rightTitle)) {
                baseCommitId = leftTitle;
                lineCode = String.format("%s_%d_%d", DigestUtils.sha1Hex(filePath), startLine, 0);
            } else {
                throw new TalaException("left null and right null");
            }
        }
        // end context

        return Pair.create(baseCommitId, lineCode);
    }

    private boolean isRevision(String text) {
        // Blank titles and the placeholder "Base version" are not treated as commit ids.
        return Utils.isNotBlank(text) && Utils.notEquals(text, "Base version");
    }

}
