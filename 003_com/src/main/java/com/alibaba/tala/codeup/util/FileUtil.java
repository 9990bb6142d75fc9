/*
 * Opens project files in an editor at a given line and paints whole lines with a green background.
 * For review issues whose status is open, it also adds a gutter icon. It also builds a Snippet
 * from the current editor or diff selection. The three locate overloads build a path by joining a
 * base directory and the stored path as strings, check that the IDE can open the file in some
 * editor, open it, then hand off to renderIssue or renderCodeRange. Both render methods first wipe
 * every highlighter in the editor's markup model, so only the latest location stays marked.
 * getSnippet goes the other way: it reads the editor, file and selection from an action's data
 * context and fills in VCS details.
 */
package com.alibaba.tala.codeup.util;

import com.alibaba.tala.codeup.model.entity.ReviewIssue;
import com.alibaba.tala.codeup.model.entity.Snippet;
import com.alibaba.tala.codeup.model.enums.IssueStatusEnum;
import com.alibaba.tala.codeup.model.enums.VcsEnum;
import com.alibaba.tala.codeup.model.wrapper.SnippetWrapper;
import com.alibaba.tala.codeup.ui.issue.IssueGutterIconRenderer;
import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.diff.contents.DocumentContent;
import com.intellij.diff.requests.DiffRequest;
import com.intellij.diff.tools.util.DiffDataKeys;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.ex.FileEditorProviderManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vcs.FilePath;
import com.intellij.openapi.vcs.changes.ContentRevision;
import com.intellij.openapi.vcs.history.VcsRevisionNumber;
import com.intellij.openapi.vcs.vfs.ContentRevisionVirtualFile;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.JBColor;

import git4idea.GitBranch;
import git4idea.GitReference;
import git4idea.repo.GitRepository;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileUtil {

    private static final Logger LOG = Logger.getInstance(FileUtil.class);

    /**
     * Returns false when the path is empty, the file is missing or invalid, no editor provider
     * exists, or no text editor opens. OpenFileDescriptor takes a zero-based line, and region[0]
     * is passed unchanged, while the Integer overloads below subtract one from their input.
     */
    public static boolean locate(@NotNull Project project, @NotNull ReviewIssue issue) {
        String filePath = issue.getFilePath();
        if (StringUtil.isEmpty(filePath)) {
            return false;
        }
        // No separator is inserted, so the stored path must carry its own leading one, e.g. base
        // /work/proj plus /src/A.java gives /work/proj/src/A.java. refreshAndFindFileByPath
        // refreshes the virtual file system first, so a file created outside the IDE can still be
        // found.
        filePath = project.getBaseDir().getPath() + filePath;
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
        if (file == null || !file.isValid()) {
            return false;
        }

        //如果IDE环境没有该文件相关的文件编辑器
        FileEditorProvider[] providers = FileEditorProviderManager.getInstance().getProviders(project, file);
        // A file type that no editor provider handles is reported as not located, before any
        // attempt to open it.
        if (providers.length == 0) {
            return false;
        }

        int[] region = SnippetWrapper.of(issue).getRegion();
        OpenFileDescriptor descriptor = new OpenFileDescriptor(project, file, region[0], 0);

        // The true argument focuses the opened editor; null comes back when the file does not open
        // in a text editor.
        Editor editor = FileEditorManager.getInstance(project).openTextEditor(descriptor, true);
        if (editor == null) {
            return false;
        }

        renderIssue(project, editor, issue);
        return true;
    }

    public static boolean locate(@NotNull Project project, String filePath, Integer start, Integer end) {
        if (StringUtil.isEmpty(filePath)) {
            return false;
        }
        filePath = project.getBaseDir().getPath() + filePath;
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
        if (file == null || !file.isValid()) {
            return false;
        }

        //如果IDE环境没有该文件相关的文件编辑器
        FileEditorProvider[] providers = FileEditorProviderManager.getInstance().getProviders(project, file);
        if (providers.length == 0) {
            return false;
        }

        int startLine = start == null ? 0 : start - 1;
        OpenFileDescriptor descriptor = new OpenFileDescriptor(project, file, startLine, 0);

        Editor editor = FileEditorManager.getInstance(project).openTextEditor(descriptor, true);
        if (editor == null) {
            return false;
        }

        if (start == null || end == null) {
            return true;
        }

        renderCodeRange(project, editor, start - 1, end - 1);
        return true;
    }

    /**
     * Resolves the path against the given Git repository's root instead of the project base
     * directory; after that, the steps match the previous overload.
     */
    public static boolean locate(@NotNull Project project, GitRepository repo, String filePath, Integer start, Integer end) {
        if (StringUtil.isEmpty(filePath)) {
            return false;
        }
        filePath = repo.getRoot().getPath() + filePath;
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
        if (file == null || !file.isValid()) {
            return false;
        }

        //如果IDE环境没有该文件相关的文件编辑器
        FileEditorProvider[] providers = FileEditorProviderManager.getInstance().getProviders(project, file);
        if (providers.length == 0) {
            return false;
        }

        int startLine = start == null ? 0 : start - 1;
        OpenFileDescriptor descriptor = new OpenFileDescriptor(project, file, startLine, 0);

        Editor editor = FileEditorManager.getInstance(project).openTextEditor(descriptor, true);
        if (editor == null) {
            return false;
        }

        if (start == null || end == null) {
            return true;
        }

        renderCodeRange(project, editor, start - 1, end - 1);
        return true;
    }

    /**
     * Highlights every line of the issue's region and adds the gutter icon on its first line. An
     * out-of-range region (negative start, or end at or past the line count) is logged and skipped
     * before any markup is cleared, so earlier highlights then stay visible.
     */
    public static void renderIssue(Project project, @NotNull Editor editor, ReviewIssue issue) {
        HighlightManager manager = HighlightManager.getInstance(project);
        List<RangeHighlighter> highlighters = new ArrayList<>();
        Document document = editor.getDocument();


        int[] region = SnippetWrapper.of(issue).getRegion();
        int start = region[0];
        int end = region[1];
        if (start < 0 || end >= document.getLineCount()) {
            LOG.warn("invalid file region: " + start + "," + end + ". actual file line count: " + document.getLineCount());
            return;
        }


        int startOffset = document.getLineStartOffset(start);
        int endOffset = document.getLineEndOffset(end);

        TextAttributes attributes = new TextAttributes();
        // JBColor uses the first color under light themes and the second under dark ones.
        attributes.setBackgroundColor(new JBColor(new Color(177, 227, 175), new Color(42, 70, 56)));
        // Clearing has to come before the gutter icon is added, or the new icon would be removed
        // along with the previous location's markup.
        clearEditorMarkup(editor);

        // add right gutter
        if (issue.getStatus().equals(IssueStatusEnum.OPEN.getName())) {
            renderCloseActionGutter(editor, issue, start);
        }

        // add highlighter
        manager.addRangeHighlight(editor, startOffset, endOffset, attributes, false, highlighters);
    }

    /**
     * Takes a zero-based inclusive line range and applies the same bounds check and whole-line
     * highlight as renderIssue, without a gutter icon.
     */
    public static void renderCodeRange(Project project, @NotNull Editor editor, int start, int end) {
        HighlightManager manager = HighlightManager.getInstance(project);
        List<RangeHighlighter> highlighters = new ArrayList<>();
        Document document = editor.getDocument();

        if (start < 0 || end >= document.getLineCount()) {
            LOG.warn("invalid file region: " + start + "," + end + ". actual file line count: " + document.getLineCount());
            return;
        }


        int startOffset = document.getLineStartOffset(start);
        int endOffset = document.getLineEndOffset(end);

        TextAttributes attributes = new TextAttributes();
        attributes.setBackgroundColor(new JBColor(new Color(177, 227, 175), new Color(42, 70, 56)));

        clearEditorMarkup(editor);

        manager.addRangeHighlight(editor, startOffset, endOffset, attributes, false, highlighters);
    }

    /**
     * Removes every highlighter in the editor's own markup model, including ones placed there by
     * other code, not only those added by this class.
     */
    private static void clearEditorMarkup(@NotNull Editor editor) {
        MarkupModel markupModel = editor.getMarkupModel();
        markupModel.removeAllHighlighters();
    }

    /**
     * Puts the issue's gutter icon renderer on a line highlighter at zero-based line start; the
     * null text attributes mean only the icon shows, with no line coloring.
     */
    private static void renderCloseActionGutter(@NotNull Editor editor, ReviewIssue issue, int start) {
        MarkupModel markupModel = editor.getMarkupModel();
        IssueGutterIconRenderer newGutter = new IssueGutterIconRenderer(issue);
        RangeHighlighter highlighter = markupModel.addLineHighlighter(start, 5001, null);
        highlighter.setGutterIconRenderer(newGutter);
    }

    /**
     * @param project     项目
     * @param dataContext 数据上下文
     * @return Snippet
     */
    public static Optional<Snippet> getSnippet(@NotNull Project project, @NotNull DataContext dataContext) {
        // Inside a diff viewer the editor and file come from the diff data keys; elsewhere they
        // come from the plain editor and virtual file keys. Empty is returned whenever either one
        // is missing.
        Editor editor;
        VirtualFile file = null;
        Pair<FilePath, VcsRevisionNumber> revisionInfo = null;
        DiffRequest diffRequest = dataContext.getData(DiffDataKeys.DIFF_REQUEST);
        if (diffRequest != null) {
            editor = dataContext.getData(DiffDataKeys.CURRENT_EDITOR);
            DocumentContent diffContent = dataContext.getData(DiffDataKeys.CURRENT_CONTENT);
            if (diffContent != null) {
                file = diffContent.getHighlightFile();
                // A diff side with no backing file has its path and revision read from the
                // content's user data. These are wrapped in a ContentRevision so that a
                // VirtualFile can be made. revisionInfo then also feeds the VCS and commit ID
                // fallbacks below.
                if (file == null) {
                    //diff with workspace, content is placed in a new memory
                    revisionInfo = diffContent.getUserData(Key.create("Diff.RevisionInfo"));
                    // Copied into an effectively final local so that the anonymous class can
                    // capture it.
                    Pair<FilePath, VcsRevisionNumber> finalRevisionInfo = revisionInfo;
                    ContentRevision contentRevision = new ContentRevision() {
                        @Nullable
                        @Override
                        public String getContent() {
                            return "";
                        }

                        @NotNull
                        @Override
                        public FilePath getFile() {
                            return finalRevisionInfo.getFirst();
                        }

                        @NotNull
                        @Override
                        public VcsRevisionNumber getRevisionNumber() {
                            return finalRevisionInfo.getSecond();
                        }
                    };
                    file = ContentRevisionVirtualFile.create(contentRevision);
                }
            }
        } else {
            editor = dataContext.getData(CommonDataKeys.EDITOR);
            file = dataContext.getData(CommonDataKeys.VIRTUAL_FILE);
        }

        if (editor == null || file == null) {
            return Optional.empty();
        }
        // Lines are zero-based Document line numbers, and the region string stores them unchanged.
        SelectionModel selection = editor.getSelectionModel();
        String filePath = ProjectUtil.getRelativePath(project, file);
        Document document = editor.getDocument();
        String content = selection.getSelectedText();
        int startLine = document.getLineNumber(selection.getSelectionStart());
        // A selection that ends right at the start of a line counts that line as endLine, even
        // though none of its text is selected.
        int endLine = document.getLineNumber(selection.getSelectionEnd());

        // 未选中任何代码时, 取完整的行
        if (StringUtil.isEmpty(content)) {
            int startOffset = document.getLineStartOffset(startLine);
            int endOffset = document.getLineEndOffset(endLine);
            content = document.getText(new TextRange(startOffset, endOffset));
        }

        String region = startLine + "-" + endLine;
        String repoUrl = VcsUtil.getGitRepoUrl(project);
        Optional<GitBranch> branchOp = VcsUtil.getGitCurrentBranch(project, file);
        // A file not on a Git branch gets an empty branch name, not null.
        String branchName = branchOp.map(GitReference::getName).orElse("");
        VcsEnum vcsEnum = VcsUtil.getVcsType(project, file);
        if (VcsEnum.EMPTY.equals(vcsEnum) && revisionInfo != null) {
            //diff with workspace, vcs is null, use git directly
            vcsEnum = VcsEnum.GIT;
        }
        String projectName = VcsUtil.getProjectName(project);
        String commitId = VcsUtil.getCommitId(project, file);
        // The diff revision number is used only when the normal lookup returns an empty commit ID.
        if (StringUtil.isEmpty(commitId) && revisionInfo != null && revisionInfo.getSecond() != null) {
            //diff with workspace
            commitId = revisionInfo.getSecond().asString();
        }
        Snippet snippet = new Snippet();
        snippet.setCommitId(commitId);
        snippet.setContent(content);
        snippet.setRegion(region);
        snippet.setVcs(vcsEnum.getName());
        snippet.setBranch(branchName);
        snippet.setRepoUrl(repoUrl);
        snippet.setProject(projectName);
        snippet.setFilePath(filePath);
        return Optional.of(snippet);
    }
}
