/*
 * Gathers the editor queries the assistant needs: the active editor and file, caret, selection and
 * comment position, line text by offset or range, error highlights and inlays, and opening real or
 * in-memory files. Most lookups go through FileEditorManager or FileDocumentManager and return
 * null or an empty result instead of throwing when the project, editor or file is missing.
 * runInEdt runs work on the event dispatch thread, at once when the caller is already there and
 * queued otherwise.
 */
package com.tordenix.intellij.qoder.util;

import com.tordenix.intellij.qoder.chat.model.LineRange;
import com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerEx;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.lang.Language;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.EditorTextField;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Editor helpers of the assistant: the active editor and file, caret and selection, lines and
 * problems, opening files.
 */
public class EditorUtil {

    private EditorUtil() {
    }

    /**
     * The text editor selected in the project, or null; never throws for a disposed project.
     */
    public static Editor getSelectedEditorSafely(Project project) {
        // Checking disposal first keeps FileEditorManager.getInstance from being called on a
        // closed project.
        if (project == null || project.isDisposed()) {
            return null;
        }
        return FileEditorManager.getInstance(project).getSelectedTextEditor();
    }

    public static Editor getActiveEditor() {
        // Goes through ProjectUtils.getActiveProject, so a null active project yields a null
        // editor.
        return getSelectedEditorSafely(ProjectUtils.getActiveProject());
    }

    /**
     * The open editor of the document, or null.
     */
    public static Editor getActiveEditor(Document document) {
        Editor[] editors = EditorFactory.getInstance().getEditors(document);
        // When several editors show the document, such as split panes, the first one that
        // EditorFactory lists is returned.
        return editors.length == 0 ? null : editors[0];
    }

    public static String getActiveFilePath() {
        Editor editor = getActiveEditor();
        return editor == null ? null : getEditorFilePath(editor);
    }

    public static String getEditorFilePath(Editor editor) {
        // Null for a document with no backing file, such as an in-memory editor.
        VirtualFile file = FileDocumentManager.getInstance().getFile(editor.getDocument());
        return file == null ? null : file.getPath();
    }

    public static boolean isSelectedEditor(Editor editor) {
        Project project = editor.getProject();
        // Compares by identity, so another editor on the same file does not count as selected.
        return project != null && getSelectedEditorSafely(project) == editor;
    }

    public static boolean isActiveProjectEditor(Editor editor) {
        return editor.getProject() != null && editor.getProject() == ProjectUtils.getActiveProject();
    }

    public static int getCaretOffset(Editor editor) {
        return editor.getCaretModel().getOffset();
    }

    public static PsiFile getPsiFile(Project project, Editor editor) {
        return PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    }

    /**
     * Whether the assistant works in the editor's language: a file it knows, of a language it
     * has a name for.
     */
    public static boolean isAvailableLanguage(Editor editor) {
        String path = getEditorFilePath(editor);
        // The language is judged by file path through LanguageUtil, so an editor without a file is
        // never available.
        return path != null && LanguageUtil.getLanguageByFilePath(path) != null;
    }

    public static boolean isCaretInComment(Editor editor) {
        Project project = editor.getProject();
        PsiFile file = project == null ? null : getPsiFile(project, editor);
        // Looks at the element just before the caret, clamped to offset 0, so a caret at the end
        // of a line comment still counts as inside it.
        PsiElement element = file == null ? null : file.findElementAt(Math.max(0, getCaretOffset(editor) - 1));
        return isCaretInComment(editor, element);
    }

    public static boolean isCaretInComment(Editor editor, PsiElement element) {
        // True for a comment element and for any element nested inside one.
        return element != null && (element instanceof PsiComment
                || PsiTreeUtil.getParentOfType(element, PsiComment.class) != null);
    }

    /**
     * The error highlights of the editor's document.
     */
    public static List<HighlightInfo> getDiagnostics(Editor editor) {
        List<HighlightInfo> infos = new ArrayList<>();
        Project project = editor.getProject();
        if (project == null) {
            return infos;
        }
        // Scans the whole document at ERROR severity and above; the processor returns true to keep
        // going, so every matching highlight is collected.
        DaemonCodeAnalyzerEx.processHighlights(editor.getDocument(), project, HighlightSeverity.ERROR, 0,
                editor.getDocument().getTextLength(), info -> {
                    infos.add(info);
                    return true;
                });
        return infos;
    }

    public static String getLineTextByOffset(Document document, int offset) {
        int line = document.getLineNumber(offset);
        return document.getText(new com.intellij.openapi.util.TextRange(document.getLineStartOffset(line),
                document.getLineEndOffset(line)));
    }

    /**
     * The text of lines startLine to endLine, both included.
     */
    public static String getContentByRange(Document document, int startLine, int endLine) {
        if (startLine < 0 || endLine >= document.getLineCount() || startLine > endLine) {
            return "";
        }
        return document.getText(new com.intellij.openapi.util.TextRange(document.getLineStartOffset(startLine),
                document.getLineEndOffset(endLine)));
    }

    /**
     * The text between two offsets, in either order.
     */
    public static String getEditTextByOffsetRange(Document document, int oldOffset, int newOffset) {
        // Orders and clamps the offsets: (12, 5) reads 5 to 12, and (-3, 8) reads 0 to 8.
        int start = Math.max(0, Math.min(oldOffset, newOffset));
        int end = Math.min(document.getTextLength(), Math.max(oldOffset, newOffset));
        return document.getText(new com.intellij.openapi.util.TextRange(start, end));
    }

    public static SelectionModelInfo getSelectionModelInfo(SelectionModel selectionModel) {
        return new SelectionModelInfo(selectionModel.getSelectedText(), selectionModel.getSelectionStart(),
                selectionModel.getSelectionEnd(), selectionModel.getSelectionStartPosition(),
                selectionModel.getSelectionEndPosition());
    }

    public static List<Inlay<?>> collectInlays(Editor editor, int startOffset, int endOffset) {
        List<Inlay<?>> inlays = new ArrayList<>();
        // Inline, block and after-line-end inlays are gathered into one list in that order.
        inlays.addAll(editor.getInlayModel().getInlineElementsInRange(startOffset, endOffset));
        inlays.addAll(editor.getInlayModel().getBlockElementsInRange(startOffset, endOffset));
        inlays.addAll(editor.getInlayModel().getAfterLineEndElementsInRange(startOffset, endOffset));
        return inlays;
    }

    /**
     * The height of the sticky lines panel at the editor's top; the stand-in host shows none.
     */
    public static int getStickyLinesPanelHeight(Editor editor) {
        return 0;
    }

    public static Integer getEditorVisibleWidth(Project project) {
        Editor editor = getSelectedEditorSafely(project);
        // The width in pixels of the selected editor's visible area, or null when no text editor
        // is selected.
        return editor == null ? null : editor.getScrollingModel().getVisibleArea().width;
    }

    public static void runInEdt(Runnable runnable) {
        // On the event dispatch thread the work finishes before the call returns. From any other
        // thread it is queued, and the call returns first.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            ApplicationManager.getApplication().invokeLater(runnable);
        }
    }

    /**
     * Disposes the disposable when the editor is released.
     */
    public static void disposeWithEditor(Editor editor, Disposable disposable) {
        com.intellij.openapi.editor.ex.util.EditorUtil.disposeWithEditor(editor, disposable);
    }

    public static EditorTextField createTextField(Editor editor, Document document) {
        // After the project, the arguments are: no file type, viewer mode on and one-line mode
        // off; setOneLineMode(false) then keeps the field multi-line.
        EditorTextField field = new EditorTextField(document, editor.getProject(), null, true, false);
        field.setOneLineMode(false);
        return field;
    }

    /**
     * Opens the file in an editor, at the start of the line range when one is given.
     */
    public static void openEditorFile(Project project, String filePath, LineRange lineRange, Component source) {
        // Refreshing the local file system finds files created since the last scan; an unknown
        // path does nothing.
        VirtualFile file = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
        if (file == null) {
            return;
        }
        int line = lineRange == null || lineRange.getStartLine() == null ? 0 : Math.max(0, lineRange.getStartLine() - 1);
        Editor editor = FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, line, 0), true);
        // The caret moves and the view centres only when a range was given and the editor opened.
        if (editor != null && lineRange != null) {
            editor.getCaretModel().moveToLogicalPosition(new LogicalPosition(line, 0));
            editor.getScrollingModel().scrollToCaret(ScrollType.CENTER);
        }
    }

    /**
     * Opens text that is no file on disk, e.g. a page of a document, in a read-only editor.
     */
    public static void openTempFileInEditor(Project project, String fileName, String content, Integer sectionNumber) {
        // The text is held only in memory, and setWritable(false) makes its editor refuse edits.
        LightVirtualFile file = new LightVirtualFile(fileName, content);
        file.setWritable(false);
        FileEditorManager.getInstance(project).openFile(file, true);
    }

    /**
     * Opens text that is no file on disk in an editable editor of the given language.
     */
    public static void openEditableVirtualFile(Project project, String fileName, String content, Language language) {
        // The given language decides how the in-memory file is highlighted, and the file stays
        // writable.
        FileEditorManager.getInstance(project).openFile(new LightVirtualFile(fileName, language, content), true);
    }

    /**
     * A snapshot of the selection taken at one moment; it does not follow later changes to the
     * selection.
     */
    @Getter
    @AllArgsConstructor
    public static class SelectionModelInfo {
        private final String selectedText;

        private final int selectionStart;

        private final int selectionEnd;

        private final VisualPosition selectionStartPosition;

        private final VisualPosition selectionEndPosition;
    }
}
