/*
 * Opens the version of a file that a selected review comment points at, as it was at the commit
 * named by the comment, and highlights the commented line. doActionPerformed reads the selected
 * comment and review, derives the app key from the review's detail URL, turns the comment's line
 * into a zero-based editor line and picks a commit from the comment's range context.
 * locateIssueHistoryFile finds the local Git repository for that app and confirms the commit
 * exists there. It then builds a content revision for the path through createRevision and
 * createPath and opens it read from that revision in an editor. A bad or unknown commit is
 * reported through the tool window and ends the action, while an unknown app or a failure while
 * opening throws TalaException.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.AoneCommentSelectionSensitiveAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.alibaba.tala.codeup.model.entity.AoneComment;
import com.alibaba.tala.codeup.model.entity.AoneReview;
import com.alibaba.tala.codeup.model.enums.CommentSideEnum;
import com.alibaba.tala.codeup.model.exception.TalaException;
import com.alibaba.tala.codeup.util.FileUtil;
import com.alibaba.tala.codeup.util.LoginUtil;
import com.alibaba.tala.codeup.util.MultiGitRepositoryUtil;
import com.alibaba.tala.codeup.util.RepositoryUrlUtil;
import com.alibaba.tala.codeup.util.TalaNotification;
import com.alibaba.tala.codeup.util.Utils;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vcs.AbstractVcs;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.ProjectLevelVcsManager;
import com.intellij.openapi.vcs.VcsException;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.changes.CurrentContentRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.vfs.ContentRevisionVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.vcsUtil.VcsUtil;

import git4idea.GitBinaryContentRevision;
import git4idea.GitContentRevision;
import git4idea.GitRevisionNumber;
import git4idea.GitUtil;
import git4idea.changes.GitChangeUtils;
import git4idea.changes.GitCommittedChangeList;
import git4idea.repo.GitRepository;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Action on a selected review comment that needs the toolkit login and does its update work on the
 * event dispatch thread.
 */
public class AoneCommentLocateAction extends AoneCommentSelectionSensitiveAction {

    public AoneCommentLocateAction() {
        super(TalaResourceBundle.getString("ActionName.AoneCommentLocate"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.AONE_COMMENT_LOCATE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(getClass());
    }

    @Override
    public boolean checkLogin() {
        return LoginUtil.checkToolkitLogin();
    }

    @Override
    public void login(AnActionEvent e) {
        LoginUtil.toolkitLogin();
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(AnActionEvent e, Map<String, Object> logContext) throws Throwable {
        AoneComment comment = getSelected(e);
        AoneReview review = getSelectedReview(e);

        // This key must match a key of MultiGitRepositoryUtil.getAllApps, or
        // locateIssueHistoryFile throws before anything is opened.
        final String app = RepositoryUrlUtil.extractAppFromVO(review.getDetailUrl());

        // Only the new-side path is used to find the file, so a comment without one is reported
        // and nothing is opened.
        if (Utils.isBlank(comment.getNewPath())) {
            TalaNotification.aoneToolWindow().warn(e.getProject(), "Unknown File");
            return;
        }

        int line = comment.getLine().intValue();
        line = Math.max(0, line - 1);

        // commit the comment refers to, taken from its range context
        String commitVersion = parseRangeContext(comment);
        // Start and end are the same line, so a one-line range is highlighted.
        locateIssueHistoryFile(e.getProject(), app, commitVersion, comment.getNewPath(), line, line);
    }

    /**
     * Range context is split on single spaces. One token is the commit itself. With two tokens the
     * comment's side chooses: LEFT takes the first and any other side takes the second, so "a1 b2"
     * gives "a1" for LEFT and "b2" otherwise. A null context or any other token count gives an
     * empty string.
     */
    private String parseRangeContext(AoneComment comment) {
        String rangeContext = comment.getRangeContext();
        if (rangeContext == null) {
            return "";
        }
        String[] commits = rangeContext.split(" ");
        if (commits.length == 1) {
            return commits[0];
        } else if (commits.length == 2) {
            // get by side: new/old
            String side = comment.getSide();
            CommentSideEnum sideEnum = CommentSideEnum.getByString(side);
            if (CommentSideEnum.LEFT.equals(sideEnum)) {
                return commits[0];
            } else {
                return commits[1];
            }
        } else {
            return "";
        }
    }


    private static void openRepositoryVersion(@NotNull Project project,
                                              @NotNull ContentRevision revision,
                                              int start, int end) {
        // Directories cannot be shown in a text editor, so they end the method without notice.
        if (revision == null || revision.getFile().isDirectory()) return;
        // Wrapping the revision in a virtual file makes the editor show that revision's content
        // instead of the working-tree file.
        VirtualFile vFile = ContentRevisionVirtualFile.create(revision);
        // Opens at the start line, column 0; the editor is requested with focus.
        OpenFileDescriptor openFileDescriptor = new OpenFileDescriptor(project, vFile, start, 0);

        Editor editor = FileEditorManager.getInstance(project).openTextEditor(openFileDescriptor, true);
        // If no text editor opens, no range is rendered.
        if (editor == null) return;

        FileUtil.renderCodeRange(project, editor, start, end);
    }

    /**
     * locate issue history file
     */
    private void locateIssueHistoryFile(Project project, String app, String commitId, String file, int start, int end) {
        // Steps run in order: look up the app's repository root and its VCS, parse the commit id,
        // check the commit exists locally, then create and open the revision. Each failing step
        // stops the later ones.
        ProjectLevelVcsManager vcsManager = ProjectLevelVcsManager.getInstance(project);
        Map<String, GitRepository> repositories = MultiGitRepositoryUtil.getAllApps(project);
        if (!repositories.containsKey(app)) {
            throw new TalaException("no app found in local repositories");
        }

        VirtualFile projectDir = repositories.get(app).getRoot();

        AbstractVcs vcsFor = vcsManager.getVcsFor(projectDir);
        // A root with no VCS ends the action without any message.
        if (vcsFor == null) return;

        VcsRevisionNumber vcsRevisionNumber = null;
        try {
            // The parsed number is what createRevision later uses to read the file content; the
            // commit id string is used only for the existence check below.
            vcsRevisionNumber = vcsFor.parseRevisionNumber(commitId);
        } catch (VcsException e) {
            TalaNotification.aoneToolWindow().error(
                    project,
                    TalaResourceBundle.getStringByParms("ActionMessage.OpenIssueHistoryVersionAction.FailOpenFile",
                            commitId)
            );
            return;
        }

        GitCommittedChangeList changeList;
        try {
            // Used as an existence check for the commit; the change list itself is read only for
            // null.
            changeList = GitChangeUtils.getRevisionChanges(project, projectDir, commitId, false, false, false);
        } catch (Throwable e) {
            // 当commitId在本地仓库中没有，接口会报错
            TalaNotification.aoneToolWindow().error(
                    project,
                    TalaResourceBundle.getStringByParms("ActionMessage.OpenIssueHistoryVersionAction.FailOpenFile",
                            commitId)
            );
            // 直接返回
            return;
        }

        // 没有找到commit，或者找到的commit不对
        if (changeList == null) {
            // 直接返回
            return;
        }

        // 否则，commitId有效，找到commit对应文件
        try {
            // All flags false: the file is treated as existing, no case correction is applied and
            // the path is used without unescaping.
            ContentRevision revision = createRevision(projectDir, file, vcsRevisionNumber, project, false, false, false);
            openRepositoryVersion(project, revision, start, end);
        } catch (Exception e) {
            throw new TalaException("error occurs when open repository version file", e);
        }
    }

    /**
     * Creates a git content revision.
     */
    public static ContentRevision createRevision(final VirtualFile vcsRoot,
                                                 final String path,
                                                 @Nullable final VcsRevisionNumber revisionNumber,
                                                 final Project project,
                                                 final boolean isDeleted,
                                                 final boolean canBeDeleted,
                                                 final boolean unescapePath) throws VcsException {
        // In a disposed project the path is built directly, skipping the deleted-file and case
        // handling of createPath.
        final FilePath file = project.isDisposed()
                ? VcsUtil.getFilePath(makeAbsolutePath(vcsRoot, path, unescapePath), false)
                : createPath(vcsRoot, path, isDeleted, canBeDeleted, unescapePath);
        // The private overload decides between current content and content at a Git revision.
        return createRevision(file, revisionNumber, project);
    }

    /**
     * Make path absolute.
     *
     * @param vcsRoot repository root
     * @param path    a path to process
     * @return absolute path
     * @throws com.intellij.openapi.vcs.VcsException in case of vcs exception
     */
    private static String makeAbsolutePath(@NotNull final VirtualFile vcsRoot,
                                           @NotNull final String path,
                                           final boolean unescapePath) throws VcsException {
        // GitUtil.unescapePath is applied only when requested, for paths in Git's escaped form.
        final String unescaped = unescapePath ? GitUtil.unescapePath(path) : path;

        // Joined with '/': root "/work/app" and "src/A.java" give "/work/app/src/A.java".
        return vcsRoot.getPath() + "/" + unescaped;
    }

    /**
     * Builds a FilePath from the root-relative path, using the deleted-file variant when isDeleted
     * is set. On a case-insensitive file system with canBeDeleted set, a path whose case differs
     * from the requested one is replaced by one with the exact requested case.
     */
    public static FilePath createPath(final @NotNull VirtualFile vcsRoot,
                                      final @NotNull String path,
                                      final boolean isDeleted,
                                      final boolean canBeDeleted,
                                      final boolean unescapePath) throws VcsException {
        final String absolutePath = makeAbsolutePath(vcsRoot, path, unescapePath);
        final FilePath file =
                isDeleted ? VcsUtil.getFilePathForDeletedFile(absolutePath, false) : VcsUtil.getFilePath(absolutePath, false);

        // Deleted and recreated in another case files make old and new files the same ones (from the point
        // of view of the VFS). If the file was deleted, it's new revision cannot be taken using
        // git show APR03.1:File.java because there are 2 files which differ only by case: File.java and file.java.
        // To avoid that we give a FilePath with the exact upper/lower case.
        if (canBeDeleted && !SystemInfo.isFileSystemCaseSensitive) {
            if (caseDiffers(file.getPath(), absolutePath)) {
                return VcsUtil.getFilePath(absolutePath, false);
            }
        }

        return file;
    }

    /**
     * A null or NULL revision number means the current working-tree content. Any other number is
     * cast to GitRevisionNumber, so it must come from the Git VCS or a ClassCastException follows.
     */
    private static ContentRevision createRevision(final @NotNull FilePath filePath,
                                                  final @Nullable VcsRevisionNumber revisionNumber,
                                                  final @NotNull Project project) {
        if (revisionNumber == null || revisionNumber == VcsRevisionNumber.NULL) {
            return CurrentContentRevision.create(filePath);   //current revision
        } else {
            return createRevisionImpl(filePath, (GitRevisionNumber) revisionNumber, project, null);
        }
    }

    private static GitContentRevision createRevisionImpl(final @NotNull FilePath path, final @NotNull GitRevisionNumber revisionNumber,
                                                         final @NotNull Project project, final @Nullable Charset charset) {
        // The file type of the path decides between binary and text revisions; only the text one
        // takes the charset, which is null from the caller above.
        return (path.getFileType().isBinary())
                ? new GitBinaryContentRevision(path, revisionNumber, project)
                : new GitContentRevisionChild(path, revisionNumber, project, charset);
    }

    /**
     * Text content of a file at a given git revision.
     */
    public static class GitContentRevisionChild extends GitContentRevision {

        /**
         * Adds no behaviour; all arguments go straight to the GitContentRevision constructor.
         */
        public GitContentRevisionChild(@NotNull FilePath file, @NotNull GitRevisionNumber revision, @NotNull Project project,
                                       @Nullable Charset charset) {
            super(file, revision, project, charset);
        }
    }

    /**
     * Check if paths differ by case only on the filesystem which is case-insensitive.
     *
     * @param path1 First path.
     * @param path2 Second path.
     * @return true is paths differ by case only, and false otherwise (for case sensitive filesystems, paths differing by case are regarded as different).
     */
    public static boolean caseDiffers(final String path1, final String path2) {
        // Sanitize, if needed, before comparing.
        String sanePath1 = path1.trim();
        String sanePath2 = path2.trim();
        // Avoid Windows slashes.
        if (File.separatorChar != '/') {
            // After trimming and slash normalising, "C:\a\File.java" and "C:/a/file.java" differ
            // only by case and give true; equal paths or paths differing in other letters, such as
            // "/a/x" and "/a/y", give false.
            sanePath1 = sanePath1.replace(File.separatorChar, '/');
            sanePath2 = sanePath2.replace(File.separatorChar, '/');
        }
        // First check if there are differences, then check whether the difference is only in the case
        return !sanePath1.equals(sanePath2) && sanePath1.equalsIgnoreCase(sanePath2);
    }
}
