/*
 * Cancels the pending completion and disposes all inline edits in a project's selected editor just
 * before certain IDE actions run. These are code generation, commenting, indentation, surround,
 * override, implement and rename actions. An action qualifies either when its exact runtime class
 * name is in a name set or when it is an instance of one of the listed base classes. Nothing
 * happens when the event has no project, the feature flag is off, no editor is selected, or the
 * inlay manager reports the editor unavailable.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.inline.InlineEditUtil;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.ReflectUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.ex.AnActionListener;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * listen to IDE's action
 */
public class IdeSelfActionListener implements AnActionListener {
    private final static Logger LOG = Logger.getInstance(IdeSelfActionListener.class);

    // actions after which completions and inline edits are disposed.
    Set<String> disposeActionClasses = ReflectUtil.classSetToNames(Set.of(
        "com.intellij.codeInsight.generation.actions.GenerateAction",
        "com.intellij.codeInsight.generation.actions.AutoIndentLinesAction",
        "com.intellij.codeInsight.generation.actions.CommentByBlockCommentAction",
        "com.intellij.codeInsight.generation.actions.CommentByLineCommentAction",
        "com.intellij.codeInsight.generation.actions.ImplementMethodsAction",
        "com.intellij.codeInsight.generation.actions.OverrideMethodsAction",
        "com.intellij.codeInsight.generation.actions.SurroundWithAction",
        "com.intellij.refactoring.actions.RenameElementAction"
    ));

    // base classes of dispose actions.
    List<Class<?>> disposeBaseActionClasses = ReflectUtil.classNameSetToClasses(Set.of(
        "com.intellij.refactoring.actions.BaseRefactoringAction",
        "com.intellij.codeInsight.generation.actions.BaseGenerateAction"
    ));

    /**
     * Runs before the action executes, so completion and inline edits are cleared before the
     * action edits the document; completion is cancelled first, then inline edits are disposed.
     */
    public void beforeActionPerformed(@NotNull AnAction action, @NotNull DataContext dataContext, @NotNull AnActionEvent event) {
        Project project = event.getProject();
        if (project == null) {
            return;
        }
        // Global switch: when it is off, no action triggers disposal.
        if (!Features.COMPLETION_DISPOSE_AFTER_ACTIONS_ENABLE) {
            return;
        }

        // Exact name matching misses subclasses, hence the second check: a refactoring action
        // extending the listed base refactoring class matches through isInstance even though its
        // name is not in the set.
        if (disposeActionClasses.contains(action.getClass().getName()) ||
                disposeBaseActionClasses.stream().anyMatch(c -> c.isInstance(action))) {
            // only the currently selected editor of the project is handled
            Editor editor = EditorUtil.getSelectedEditorSafely(project);
            if (editor == null) {
                LOG.debug("invalid editor from project:" + project);
                return;
            }
            CosyInlayManager editorManager = CosyInlayManager.getInstance();
            // Editors the inlay manager does not handle are left untouched.
            if (!editorManager.isAvailable(editor)) {
                return;
            }
            LOG.debug("dispose completion for action:" + action);
            editorManager.cancelCompletion(editor);
            // The action's class name is passed with the CHANGE_ACTION event type to identify what
            // caused the disposal.
            InlineEditUtil.disposeAllInline(editor, InlayDisposeEventEnum.CHANGE_ACTION, action.getClass().getName());
        }
    }
}
