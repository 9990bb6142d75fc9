/*
 * Popup action for a problems tree that sends the selected problem to chat. It reads the node's
 * message reflectively from its "description" field, falling back to "text", and reads its "line"
 * field. From the current PSI file's document it takes that line's text, then passes both to
 * solveProblems with panel tracking. update hides the entry unless the context component is a Tree
 * whose selected node carries a non-blank message. Through UpdateInBackground the platform may
 * call update off the UI thread.
 */
package com.tordenix.intellij.qoder.problem.action;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.qoder.common.BuildFeature;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.problem.model.ErrorMessageWithCodeLine;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ReflectUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.ui.treeStructure.Tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public class CosyCodeProblemsTreePopupAction extends DumbAwareAction implements BaseCosyCodeProblemsAction,
        UpdateInBackground {
    private static final Logger log = Logger.getInstance(CosyCodeProblemsTreePopupAction.class);

    @Override
    public void update(AnActionEvent anActionEvent) {
        Object component = anActionEvent.getData(PlatformDataKeys.CONTEXT_COMPONENT);

        // Hidden when there is no context component, or when it is not a Tree; the unexpected
        // component's class is logged to help diagnose.
        if (null == component) {
            anActionEvent.getPresentation().setVisible(false);
            return;
        }

        if (!(component instanceof Tree)) {
            log.warn("tree is " + component.getClass());
            anActionEvent.getPresentation().setVisible(false);
            return;
        }

        Tree tree = (Tree) component;
        TreePath selectionPath = tree.getSelectionPath();
        if (null == selectionPath) {
            log.warn("selectionPath is null when update");
            return;
        }

        Object problemNode = selectionPath.getLastPathComponent();
        if (null == problemNode) {
            anActionEvent.getPresentation().setVisible(false);
            return;
        }

        // Uses the same lookup as actionPerformed, so the entry is shown only when there is a
        // message to send.
        String errorMessage = getErrorMessage(problemNode);

        if (StringUtils.isBlank(errorMessage)) {
            anActionEvent.getPresentation().setVisible(false);
            return;
        }

        anActionEvent.getPresentation().setVisible(true);
        anActionEvent.getPresentation().setText(CosyBundle.message("action.TriggerCosyCodeProblemsTreePopupAction.text"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // A missing component gives the user a warning notification instead of a silent return;
        // the cast below assumes the Tree context that update checked.
        Object component = anActionEvent.getData(PlatformDataKeys.CONTEXT_COMPONENT);
        if (null == component) {
            NotificationFactory.showWarnNotification(anActionEvent.getProject(), CosyBundle.message("timeout.tips"));
            return;
        }
        Tree tree = (Tree) component;
        TreePath selectionPath = tree.getSelectionPath();

        if (null == selectionPath) {
            log.warn("selectionPath is null when actionPerformed");
            return;
        }

        Object problemNode = selectionPath.getLastPathComponent();

        if (null == problemNode) {
            NotificationFactory.showWarnNotification(anActionEvent.getProject(), CosyBundle.message("timeout.tips"));
            return;
        }

        String errorMessage = getErrorMessage(problemNode);
        // null means the line or the document could not be resolved; the cause has already been
        // logged, so the action just stops.
        ErrorMessageWithCodeLine errorMessageWithCodeLine = getCode(anActionEvent, problemNode);
        if (errorMessageWithCodeLine == null) {
            return;
        }
        Project project = anActionEvent.getProject();
        // The PSI file comes from the event's data context, which is the same source getCode used
        // to find the document.
        PsiFile psiFile = anActionEvent.getData(CommonDataKeys.PSI_FILE);

        List<String> errorMessages = new ArrayList<>();
        errorMessages.add(errorMessage);
        // The single message goes both into the list, which feeds the numbered question, and into
        // the entry itself.
        errorMessageWithCodeLine.setErrorMessage(errorMessage);

        solveProblems(project, psiFile, errorMessages, errorMessageWithCodeLine, TrackEventTypeEnum.CODE_PROBLEMS_PANEL);
    }

    /**
     * Returns "" when neither field exists or holds text. Reflection failures are only logged, so
     * a missing "description" falls through to the "text" attempt.
     */
    private String getErrorMessage(Object problemNode) {
        String errorMessage = "";

        try {
            errorMessage = (String) ReflectUtil.getField(problemNode, "description");
        } catch (NoSuchFieldException e) {
            log.warn("getErrorMessage NoSuchFieldException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            log.warn("getErrorMessage IllegalAccessException:" + e.getMessage());
        }

        if (StringUtils.isBlank(errorMessage)) {
            try {
                errorMessage = (String) ReflectUtil.getField(problemNode, "text");
            } catch (NoSuchFieldException e) {
                log.warn("getErrorMessage NoSuchFieldException:" + e.getMessage());
            } catch (IllegalAccessException e) {
                log.warn("getErrorMessage IllegalAccessException:" + e.getMessage());
            }
        }

        return errorMessage;
    }

    private ErrorMessageWithCodeLine getCode(AnActionEvent anActionEvent, Object problemNode) {
        ErrorMessageWithCodeLine errorMessageWithCodeLine = new ErrorMessageWithCodeLine();

        try {
            // The cast unboxes the reflected value; a non-Integer value throws ClassCastException,
            // which the generic handler below catches.
            int line = (int)ReflectUtil.getField(problemNode, "line");

            // A missing document or an out-of-range line throws here or on the next lines, and is
            // caught by the generic handler, which logs the node as JSON and returns null.
            Document doc = PsiDocumentManager.getInstance(anActionEvent.getProject()).getDocument(anActionEvent.getData(CommonDataKeys.PSI_FILE));
            int startOffset = doc.getLineStartOffset(line);
            int endOffset = doc.getLineEndOffset(line);

            // Takes the line without its trailing line break. The line is treated as 0-based, so a
            // node line of 9 is stored as 10.
            String code = doc.getText().substring(startOffset, endOffset);
            errorMessageWithCodeLine.setLineNumber(line + 1);
            errorMessageWithCodeLine.setCode(code);

            return errorMessageWithCodeLine;
        } catch (NoSuchFieldException e) {
            log.warn("getCode NoSuchFieldException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            log.warn("getCode IllegalAccessException:" + e.getMessage());
        } catch (Exception e) {
            log.warn("getCode Exception: " + e.getMessage() + ". ProblemNode: " + JSON.toJSONString(problemNode));
        }

        return null;
    }

    @Override
    public boolean needClearContext() {
        // Same feature-flag rule as the editor intention: the context is cleared only when
        // VPC_ENABLED is true, and it defaults to false.
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }
}
