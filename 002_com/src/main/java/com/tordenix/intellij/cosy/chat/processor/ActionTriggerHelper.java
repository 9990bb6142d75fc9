/*
 * Runs a registered IDE action for a chat task outside the normal action system. The helper looks
 * the action up by id and builds its data context on top of the selected text editor's context, or
 * on the project context when no editor is selected. It then wraps that context so the action can
 * also read the chat ask input, and calls the action with the given place.
 */
package com.tordenix.intellij.cosy.chat.processor;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.data.context.ChatAskDataContext;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.impl.SimpleDataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;

/**
 * Runs a selection action (explain, test, comment, ...) for a task typed in the chat input: the
 * action sees the selected editor and the ask input under ChatAskDataContext.KEY_ASK_INPUT, and
 * the place tells where it was triggered.
 */
public class ActionTriggerHelper {
    private static final Logger log = Logger.getInstance(ActionTriggerHelper.class);

    public static void triggerSelectionAction(Project project, String actionId, String place, ChatAskInput chatAskInput) {
        ActionManager actionManager = ActionManager.getInstance();
        AnAction action = actionManager.getAction(actionId);
        // An unknown action id is logged, and nothing runs.
        if (action == null) {
            log.warn("action not found: " + actionId);
            return;
        }
        Editor editor = FileEditorManager.getInstance(project).getSelectedTextEditor();
        // The editor's context gives the action the editor and file data it needs; without an
        // editor, only the project is available.
        DataContext parent = editor != null
                ? DataManager.getInstance().getDataContext(editor.getContentComponent())
                : SimpleDataContext.getProjectContext(project);
        DataContext dataContext = ChatAskDataContext.createChatAskDataContext(parent, chatAskInput);
        // actionPerformed is called directly, with no input event, a fresh presentation and no
        // modifiers, so the action's update() is not consulted first.
        action.actionPerformed(new AnActionEvent(null, dataContext, place, new Presentation(), actionManager, 0));
    }
}
