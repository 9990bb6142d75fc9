/*
 * Adds a context-menu action to the problems tree that sends the selected problem to the chat.
 * Because the tree nodes' types are not referenced directly, it reads their fields by reflection:
 * "description", falling back to "text", for the message, and "line" for the zero-based line.
 * update shows the action only when a non-blank message can be read, while actionPerformed pairs
 * that message with the source line from the current file and passes both to solveProblems. It is
 * DumbAware, so it stays available while indexing runs, and UpdateInBackground.
 */
package com.tordenix.intellij.cosy.problem.action;

import com.alibaba.fastjson.JSON;
import com.tordenix.intellij.cosy.common.BuildFeature;
import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.problem.model.ErrorMessageWithCodeLine;
import com.tordenix.intellij.cosy.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ReflectUtil;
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

public class CosyCodeProblemsTreePopupAction extends DumbAwareAction implements BaseCosyCodeProblemsAction, UpdateInBackground {
    private static final Logger log = Logger.getInstance(CosyCodeProblemsTreePopupAction.class);

    /**
     * Hides the action when there is no context component, the component is not a Tree, the
     * selected node is null, or no non-blank message can be read from it.
     */
    @Override
    public void update(AnActionEvent anActionEvent) {
        Object tree = anActionEvent.getData(PlatformDataKeys.CONTEXT_COMPONENT);
        if (tree == null) {
            anActionEvent.getPresentation().setVisible(false);
            return;
        }
        if (!(tree instanceof Tree)) {
            log.warn("tree is " + tree.getClass());
            anActionEvent.getPresentation().setVisible(false);
            return;
        }

        TreePath selectionPath = ((Tree) tree).getSelectionPath();
        if (null == selectionPath) {
            log.warn("selectionPath is null when update");
            // With no selection the method returns without changing visibility, leaving the
            // presentation as it was.
            return;
        }
        Object problemNode = selectionPath.getLastPathComponent();
        if (problemNode == null) {
            anActionEvent.getPresentation().setVisible(false);
            return;
        }

        String errorMsg = getErrorMessage(problemNode);
        if (StringUtils.isBlank(errorMsg)) {
            anActionEvent.getPresentation().setVisible(false);
            return;
        }
        anActionEvent.getPresentation().setVisible(true);
        anActionEvent.getPresentation().setText(CosyBundle.message("action.TriggerCosyCodeProblemsTreePopupAction.text"));
    }

    /**
     * Reads the selected node again at invocation time, since the selection may differ from the
     * one seen by update.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Object tree = anActionEvent.getData(PlatformDataKeys.CONTEXT_COMPONENT);
        if (tree == null) {
            // Missing data is reported with the bundle's timeout tip as a warning notification.
            NotificationFactory.showWarnNotification(anActionEvent.getProject(), CosyBundle.message("timeout.tips"));
            return;
        }

        TreePath selectionPath = ((Tree) tree).getSelectionPath();
        if (null == selectionPath) {
            log.warn("selectionPath is null when actionPerformed");
            return;
        }
        Object problemNode = selectionPath.getLastPathComponent();
        if (problemNode == null) {
            NotificationFactory.showWarnNotification(anActionEvent.getProject(), CosyBundle.message("timeout.tips"));
            return;
        }
        String errorMsg = getErrorMessage(problemNode);
        // A null result means the line or document could not be read, so the action stops silently
        // apart from the log.
        ErrorMessageWithCodeLine errorMessageWithCodeLine = getCode(anActionEvent, problemNode);
        if (errorMessageWithCodeLine == null) {
            return;
        }
        Project project = anActionEvent.getProject();
        PsiFile psiFile = anActionEvent.getData(CommonDataKeys.PSI_FILE);
        List<String> errorMessages = new ArrayList<>();
        errorMessages.add(errorMsg);

        // The message is also stored on the code line object, since that object is sent on inside
        // the chat context.
        errorMessageWithCodeLine.setErrorMessage(errorMsg);
        // Telemetry records this request as coming from the code problems panel.
        solveProblems(project, psiFile, errorMessages, errorMessageWithCodeLine, TrackEventTypeEnum.CODE_PROBLEMS_PANEL);
    }

    /**
     * Tries "description" first and falls back to "text" when that is blank or missing. Reflection
     * failures are only logged, so the result can be "", null or the field's value.
     */
    private String getErrorMessage(Object problemNode){
        String errorMsg = "";
        try {
            errorMsg = (String) ReflectUtil.getField(problemNode, "description");
        } catch (NoSuchFieldException e) {
            log.warn("getErrorMessage NoSuchFieldException:" + e.getMessage());
        } catch (IllegalAccessException e) {
            log.warn("getErrorMessage IllegalAccessException:" + e.getMessage());
        }
        if (StringUtils.isBlank(errorMsg)) {
            try {
                errorMsg = (String) ReflectUtil.getField(problemNode, "text");
            } catch (NoSuchFieldException e) {
                log.warn("getErrorMessage NoSuchFieldException:" + e.getMessage());
            } catch (IllegalAccessException e) {
                log.warn("getErrorMessage IllegalAccessException:" + e.getMessage());
            }
        }
        return errorMsg;
    }

    private ErrorMessageWithCodeLine getCode(AnActionEvent anActionEvent, Object problemNode) {
        ErrorMessageWithCodeLine errorMessageWithCodeLine = new ErrorMessageWithCodeLine();
        try {
            int line = (int) ReflectUtil.getField(problemNode, "line");
            Document document = PsiDocumentManager.getInstance(anActionEvent.getProject()).getDocument(anActionEvent.getData(CommonDataKeys.PSI_FILE));
            int lineStartOffset = document.getLineStartOffset(line);
            int lineEndOffset = document.getLineEndOffset(line);
            String code = document.getText().substring(lineStartOffset, lineEndOffset);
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

    /**
     * Clears the previous context only when the VPC_ENABLED feature is on, which defaults to
     * false, unlike the interface default of always clearing.
     */
    @Override
    public boolean needClearContext() {
        return CosyConfig.getFeature(BuildFeature.VPC_ENABLED.getKey(), false);
    }
}
