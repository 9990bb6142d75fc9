/*
 * Editor intention that is offered when a highlight overlaps the selection, or the caret's whole
 * line when nothing is selected. Invoking it collects the highlights' non-blank descriptions,
 * takes the range's text and 1-based starting line, and passes them to the shared solveProblems
 * flow with inlay tracking. Both availability and invoke use getCodeRange, so they examine the
 * same range of text.
 */
package com.tordenix.intellij.qoder.problem.action;

import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.problem.model.ErrorMessageWithCodeLine;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.DaemonCodeAnalyzerUtil;
import com.intellij.codeInsight.daemon.impl.HighlightInfo;
import com.intellij.codeInsight.intention.impl.BaseIntentionAction;
import com.intellij.codeInspection.util.IntentionFamilyName;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Editor intention that sends the problems on the selection or caret line to the chat for fixing
 */
public class CosyCodeProblemsIntentionAction extends BaseIntentionAction implements BaseCosyCodeProblemsAction, Iconable {

    private static Logger log = Logger.getInstance(CosyCodeProblemsIntentionAction.class);

    @NotNull
    @Override
    public String getText() {
        // Shares its message key with the problems-tree popup action, so both entry points show
        // the same label.
        return CosyBundle.message("action.TriggerCosyCodeProblemsTreePopupAction.text");
    }

    @NotNull
    @Override
    public @IntentionFamilyName String getFamilyName() {
        return "CodeProblemsIntentionAction";
    }

    /**
     * Availability is decided entirely by hasErrorAt over getCodeRange.
     */
    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        // get caret position
        int offset = editor.getCaretModel().getOffset();
        PsiElement element = file.findElementAt(offset);
        return hasErrorAt(project, element, editor);
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        TextRange range = getCodeRange(editor);
        List<String> errorList = listErrorMessages(project, editor, range);
        String code = editor.getDocument().getText(range);
        // Document line numbers are 0-based; a range starting on the first line gives 0, which is
        // stored below as 1.
        int lineNumber = editor.getDocument().getLineNumber(range.getStartOffset());
        ErrorMessageWithCodeLine errorMessageWithCodeLine = new ErrorMessageWithCodeLine();
        errorMessageWithCodeLine.setCode(code);
        errorMessageWithCodeLine.setLineNumber(lineNumber + 1);
        // Descriptions are joined with newlines, so ["x", "y"] becomes "x\ny". If no description
        // survives, the list is empty and solveProblems returns without doing anything.
        errorMessageWithCodeLine.setErrorMessage(StringUtils.join(errorList.toArray(), "\n"));

        solveProblems(project, file, errorList, errorMessageWithCodeLine, TrackEventTypeEnum.CODE_PROBLEMS_INLAY);
    }

    private boolean hasErrorAt(Project project, PsiElement element, Editor editor) {
        TextRange range = getCodeRange(editor);

        // get all HighlightInfo
        Collection<HighlightInfo> collection = DaemonCodeAnalyzerUtil.getHighlights(editor.getDocument(), HighlightSeverity.WEAK_WARNING, project);

        if (CollectionUtils.isEmpty(collection)) {
            return false;
        }

        for (HighlightInfo info : collection) {
            int startOffSet = info.getStartOffset();
            int endOffset = info.getEndOffset();
            // intersectsStrict requires a real overlap: for the range [10,20) a highlight [20,25)
            // only touches the end and does not count, while [19,25) does.
            if (range.intersectsStrict(startOffSet, endOffset)) {
                return true;
            }
        }

        return false;
    }

    private List<String> listErrorMessages(Project project, Editor editor, TextRange range) {
        // get all HighlightInfo
        Collection<HighlightInfo> collection = DaemonCodeAnalyzerUtil.getHighlights(editor.getDocument(), HighlightSeverity.WEAK_WARNING, project);

        // get error list
        List<String> errorList = new ArrayList<>();

        // Applies the same overlap test as hasErrorAt, so this runs over the same highlights that
        // made the action available.
        for (HighlightInfo info : collection) {
            int startOffSet = info.getStartOffset();
            int endOffset = info.getEndOffset();
            if (range.intersectsStrict(startOffSet, endOffset)) {
                // get error description
                if (StringUtils.isNotBlank(info.getDescription())) {
                    errorList.add(info.getDescription());
                }
            }
        }

        return errorList;
    }

    private TextRange getCodeRange(Editor editor) {
        // get error code range
        SelectionModel selectionModel = editor.getSelectionModel();
        int startOffset = selectionModel.getSelectionStart();
        int endOffset = selectionModel.getSelectionEnd();

        // An empty selection falls back to the caret's whole logical line without its line break.
        // For example, a caret on a line spanning offsets 50 to 72 yields TextRange(50, 72).
        if (startOffset == endOffset) {
            LogicalPosition logicalPosition = editor.getCaretModel().getLogicalPosition();
            startOffset = editor.getDocument().getLineStartOffset(logicalPosition.line);
            endOffset = editor.getDocument().getLineEndOffset(logicalPosition.line);
        }

        return new TextRange(startOffset, endOffset);
    }

    @Override
    public Icon getIcon(int flags) {
        return QoderIcons.StatusBarCloudIcon;
    }

    @Override
    public boolean needClearContext() {
        // Clears the chat context only when the VPC_ENABLED build feature is set; it defaults to
        // false, unlike the base default of true.
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }
}
