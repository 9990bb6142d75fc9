/*
 * Opens the file an issue points at in an editor, showing the content it had at the issue's
 * commit, and draws the issue on it. update enables the action only when the issue's repository
 * URL and the project's git URL give the same result after the same conversion. actionPerformed
 * reads the issue from the data context and calls locateIssueHistoryFile. That method parses the
 * commit id with the project's VCS, loads the commit's change list and picks the change whose
 * project-relative path equals the issue's file path. It then hands that change to
 * openRepositoryVersion, which opens it at the snippet's first line and renders the issue.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.UsageRecordAware;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.wrapper.SnippetWrapper;
import com.alibaba.tala.codeup.util.FileUtil;
import com.alibaba.tala.codeup.util.GitBrowserUrlUtil;
import com.alibaba.tala.codeup.util.ProjectUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.VcsUtil;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.Change;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.versionBrowser.CommittedChangeList;
import com.intellij.openapi.vcs.vfs.ContentRevisionVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class OpenIssueCodeHistoryVersionAction extends DumbAwareAction implements UsageRecordAware {
    public OpenIssueCodeHistoryVersionAction() {
        super(TalaResourceBundle.getString("ActionName.OpenHistoryVersionAction"));
    }


    private static void openRepositoryVersion(@NotNull Project project, @NotNull Change change, ReviewIssue issue) {
        // A null after-revision means the file was deleted in that commit, so there is no content
        // to show; directories are skipped too.
        ContentRevision revision = change.getAfterRevision();
        if (revision == null || revision.getFile().isDirectory()) return;

        // The virtual file is backed by the revision's content, so the editor shows the committed
        // text rather than the working copy.
        VirtualFile vFile = ContentRevisionVirtualFile.create(revision);

        // render
        SnippetWrapper snippetW = SnippetWrapper.of(issue);
        int[] region = snippetW.getRegion();
        // region[0] is passed as the zero-based line with column 0; for a region starting at 12,
        // the caret lands at the start of line index 12.
        OpenFileDescriptor openFileDescriptor = new OpenFileDescriptor(project, vFile, region[0], 0);
        Editor editor = FileEditorManager.getInstance(project).openTextEditor(openFileDescriptor, true);
        // openTextEditor returns null when the file cannot be opened as a text editor, and then
        // nothing is rendered.
        if (editor == null) return;
        FileUtil.renderIssue(project, editor, issue);
    }

    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // Called before any checks, so it runs even when the action then returns early.
        addStat(e);
        final Project project = e.getProject();
        if (project == null || project.isDisposed()) return;

        DataContext dataContext = e.getDataContext();
        ReviewIssue reviewIssue = (ReviewIssue)dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());
        if (reviewIssue == null) return;

        locateIssueHistoryFile(project, reviewIssue);

    }

    @Override
    public void update(AnActionEvent e) {
        Project project = e.getProject();
        // update checks for the default project, while actionPerformed checks for a disposed one.
        if (project == null || project.isDefault()) {
            e.getPresentation().setEnabled(false);
            return;
        }

        DataContext dataContext = e.getDataContext();
        ReviewIssue reviewIssue = (ReviewIssue)dataContext.getData(TalaDataKeys.ISSUE_ACTION_DATA.getKey());

        if (reviewIssue == null) {
            //这里不需要弹出提示
            e.getPresentation().setEnabled(false);
            return;
        }
        if (StringUtil.isEmpty(reviewIssue.getRepositoryUrl())) {
            e.getPresentation().setEnabled(false);
            return;
        }
        // Both URLs go through the same conversion before equals. An empty conversion result, or
        // any mismatch, falls through to the disable at the end.
        String remoteUrl = GitBrowserUrlUtil.makeRepoUrlFromRemoteUrlWithoutProtocol(reviewIssue.getRepositoryUrl());
        if (StringUtil.isNotEmpty(remoteUrl)) {
            String repoUrl = VcsUtil.getGitRepoUrl(project);
            if (remoteUrl.equals(GitBrowserUrlUtil.makeRepoUrlFromRemoteUrlWithoutProtocol(repoUrl))) {
                e.getPresentation().setEnabled(true);
                return;
            }
        }
        e.getPresentation().setEnabled(false);
    }

    private void locateIssueHistoryFile(Project project, ReviewIssue reviewIssue) {

        ProjectLevelVcsManager vcsManager = ProjectLevelVcsManager.getInstance(project);
        VirtualFile projectDir = project.getBaseDir();
        // The VCS is looked up for the project base directory; when it is not under version
        // control the method returns without a message.
        AbstractVcs vcsFor = vcsManager.getVcsFor(projectDir);
        if (vcsFor == null) {
            return;
        }
        VcsRevisionNumber vcsRevisionNumber;
        CommittedChangeList committedChangeList = null;
        try {
            // An unparsable commit id gives an error notification that names the id, and the
            // method stops.
            vcsRevisionNumber = vcsFor.parseRevisionNumber(reviewIssue.getCommitId());
        } catch (VcsException e) {
            TalaNotification.toolWindow().error(project,
                    TalaResourceBundle.getStringByParms("ActionMessage.OpenIssueHistoryVersionAction.FailOpenFile", reviewIssue.getCommitId())
            );
            return;
        }
        // Only Error is caught here. When one is caught, committedChangeList stays null, so after
        // the notification the null check below returns.
        try {
            committedChangeList = VcsUtil.loadRevisionsFromGit(project, project.getProjectFile(), vcsRevisionNumber);
        } catch (Error e){
            TalaNotification.toolWindow().error(project,
                    TalaResourceBundle.getStringByParms("ActionMessage.OpenIssueHistoryVersionAction.FailOpenFile", reviewIssue.getCommitId())
            );
        }
        if (committedChangeList == null) {
            return;
        }
        Collection<Change> changes = committedChangeList.getChanges();
        // The first change whose path matches wins. If none matches, nothing opens and no message
        // is shown.
        for (Change change : changes) {
            ContentRevision afterRevision = change.getAfterRevision();
            if (afterRevision == null) {
                continue;
            }
            final FilePath filePath = afterRevision.getFile();
            String path = ProjectUtil.getRelativePath(project, filePath.getPath());
            // Exact string comparison: an issue path "src/A.java" matches only a relative path
            // that is exactly "src/A.java".
            if (path.equals(reviewIssue.getFilePath())) {
                openRepositoryVersion(project, change, reviewIssue);

                return;
            }
        }
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_OPEN_HISTORY_CODE;
    }
}
