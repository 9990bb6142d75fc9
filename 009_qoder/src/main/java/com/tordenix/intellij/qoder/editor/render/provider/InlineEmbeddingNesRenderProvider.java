/*
 * Renders a rewrite suggestion inside the editor itself. For each fragment, the original lines get
 * unified-chunk highlighters, and any fragment that adds lines gets those new lines in an embedded
 * text field. That field sits in a component inlay beside the changed block. Fragments arrive
 * relative to the edit range's first line and are shifted to document coordinates with the
 * inherited addOffset. The single shared INSTANCE stores what it creates in the inherited
 * highlighters and inlays lists.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.ui.ineditordiff.ComponentInlayKt;
import com.tordenix.intellij.qoder.editor.render.HighlighterDrawUtil;
import com.tordenix.intellij.qoder.ui.ineditordiff.InlayProperties;
import com.tordenix.intellij.qoder.editor.render.InsertedCodeInlayRenderer;
import com.tordenix.intellij.qoder.util.CosyDiffDrawUtil;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.fragments.LineFragmentImpl;
import com.intellij.diff.util.DiffUtil;
import com.intellij.diff.util.LineRange;
import com.intellij.diff.util.TextDiffType;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vcs.ex.LineStatusMarkerPopupPanel;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.ui.EditorTextField;

import java.util.List;

/**
 * 内嵌式提示
 */
public class InlineEmbeddingNesRenderProvider extends BaseNesRenderProvider {

    public static final InlineEmbeddingNesRenderProvider INSTANCE = new InlineEmbeddingNesRenderProvider();

    private InlineEmbeddingNesRenderProvider() {
    }

    @Override
    public void renderFragments(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        // Document offset of the edit range's first line, which the incoming fragments are
        // measured from.
        int startOffsetOfLine = editor.getDocument().getLineStartOffset(item.getEditRange().getStart().getLine());
        for (LineFragment change : diffResult) {
            LineFragment absoluteChange = addOffset(change, item.getEditRange().getStart().getLine(), startOffsetOfLine);

            // This returns from the whole method on the first fragment, so in unit tests no
            // highlighters or inlays are created.
            if (ApplicationManager.getApplication().isUnitTestMode()) {
                return;
            }

            // This is the full rewrite text; addInsertCodeInlay cuts out only the fragment's
            // lines.
            String newText = item.getContent();

            LineRange insertRange = new LineRange(absoluteChange.getStartLine1(), absoluteChange.getEndLine1());
            List<RangeHighlighter> rangeHighlighters = CosyDiffDrawUtil.createUnifiedChunkHighlighters(editor, insertRange, null, absoluteChange.getInnerFragments());
            highlighters.addAll(rangeHighlighters);

            // Only fragments with side-2 lines get an inlay; pure deletions get highlighters
            // alone.
            if (change.getStartLine2() != change.getEndLine2()) {
                EditorTextField editorTextField = addInsertCodeInlay(absoluteChange, editor, item, newText);
                setupInsertCodeInlay(editorTextField, absoluteChange);
            }
        }
    }

    private void setupInsertCodeInlay(EditorTextField inlay, LineFragment change) {
        Editor inlayEditor = inlay.getEditor();
        if (inlayEditor == null) {
            throw new IllegalStateException("Cannot create inlay editor");
        }
        // 对 EDITOR / HOST_EDITOR 请求返回 Inlay 内的编辑器
        DataManager.registerDataProvider(inlayEditor.getComponent(),
                dataId -> !CommonDataKeys.EDITOR.is(dataId) && !CommonDataKeys.HOST_EDITOR.is(dataId) ? null : inlay.getEditor());

        // 创建Inlay高亮
        int inlayLinesCount = change.getEndLine2() - change.getStartLine2();
        HighlighterDrawUtil.createInsertionHighlighters(inlayEditor, new LineRange(0, inlayLinesCount), change.getInnerFragments(),
                TextDiffType.INSERTED, true);
    }

    // 新增代码的 Inlay
    private EditorTextField addInsertCodeInlay(LineFragment change, Editor editor, RewriteCodeAction item, String newText) {
        // The fragment is turned back into coordinates relative to the edit range, so its side-2
        // lines can index into a document holding only the rewrite text.
        EditorFactory editorFactory = EditorFactory.getInstance();
        Document newDocument = editorFactory.createDocument(newText);

        int startOffsetOfLine = editor.getDocument().getLineStartOffset(item.getEditRange().getStart().getLine());
        int lineOffset = item.getEditRange().getStart().getLine();
        LineFragment relativeChange = getRelativeChange(change, lineOffset, startOffsetOfLine);
        String insertText = DiffUtil.getLinesContent(newDocument, relativeChange.getStartLine2(), relativeChange.getEndLine2()).toString();
        Document changeDocument = editorFactory.createDocument(insertText + " ");
        EditorTextField editorTextField = createTextField(editor, changeDocument);

        // 变更到达文档末尾时，改为在最后一行下方显示
        boolean isAbove = change.getEndLine1() != editor.getDocument().getLineCount();
        int inlayLine = isAbove ? change.getEndLine1() : Math.max(change.getEndLine1() - 1, 0);
        int offset = editor.getDocument().getLineStartOffset(inlayLine);
        InlayProperties properties = new InlayProperties().showAbove(isAbove);
        InsertedCodeInlayRenderer render = new InsertedCodeInlayRenderer(editorTextField, change);
        // A null inlay raises an exception; the renderer is given the inlay only after it exists.
        Inlay<?> inlay = ComponentInlayKt.addComponentInlay(editor, offset, properties, render);
        if (inlay == null) {
            throw new IllegalStateException("Cannot create inlay");
        }
        render.setInlay(inlay);
        inlays.add(inlay);
        return editorTextField;
    }

    /**
     * Builds the field through LineStatusMarkerPopupPanel and applies the host file type's syntax
     * highlighting across the whole text.
     */
    private static EditorTextField createTextField(Editor editor, Document completionDocument) {
        EditorTextField textField = LineStatusMarkerPopupPanel.createTextField(editor, completionDocument.getText());
        PsiFile psiFile = PsiDocumentManager.getInstance(editor.getProject()).getPsiFile(editor.getDocument());
        LineStatusMarkerPopupPanel.installBaseEditorSyntaxHighlighters(
                editor.getProject(), textField, completionDocument,
                new TextRange(0, completionDocument.getTextLength()), psiFile.getFileType()
        );
        return textField;
    }

    private LineFragment getRelativeChange(LineFragment fragment, int lineOffset, int offsetOfLine) {
        int startLine1 = fragment.getStartLine1() - lineOffset;
        int endLine1 = fragment.getEndLine1() - lineOffset;
        int startLine2 = fragment.getStartLine2() - lineOffset;
        int endLine2 = fragment.getEndLine2() - lineOffset;
        int startOffset1 = fragment.getStartOffset1() - offsetOfLine;
        int endOffset1 = fragment.getEndOffset1() - offsetOfLine;
        int startOffset2 = fragment.getStartOffset2() - offsetOfLine;
        int endOffset2 = fragment.getEndOffset2() - offsetOfLine;
        return new LineFragmentImpl(startLine1, endLine1, startLine2, endLine2,
                startOffset1, endOffset1, startOffset2, endOffset2, fragment.getInnerFragments());
    }
}
