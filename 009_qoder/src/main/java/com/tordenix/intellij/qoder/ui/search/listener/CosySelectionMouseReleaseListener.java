/*
 * On mouse release in an editor, either closes the shared chat popup or runs the selection popup
 * action. A release outside a main editor disposes the popup stored in application user data, on
 * the event thread. A release in a main editor with a project looks up the action registered as
 * PopupCosySelectionAction. It then invokes that action directly with the editor component's data
 * context.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.tordenix.intellij.qoder.constants.CosyKey;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.util.Disposer;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public class CosySelectionMouseReleaseListener implements EditorMouseListener {
    JButton chatButton;

    JBPopup jbPopup;

    @Override
    public void mouseReleased(EditorMouseEvent event) {
        if (!EditorKind.MAIN_EDITOR.equals(event.getEditor().getEditorKind())) {
            @Nullable JBPopup chatPopup = ApplicationManager.getApplication().getUserData(CosyKey.CHAT_POPUP);
            if (chatPopup != null && !chatPopup.isDisposed()) {
                // 非主编辑器中释放鼠标时，在事件线程中关闭弹窗
                SwingUtilities.invokeLater(() -> Disposer.dispose(chatPopup));
            }
            return;
        }
        Project project = event.getEditor().getProject();

        if (project == null) {
            return;
        }
        // The action is run with a synthetic event in the EDITOR_POPUP place, a fresh Presentation
        // and no modifiers; getAction's result is not checked, so an action with this id has to be
        // registered.
        AnAction popupAction = ActionManager.getInstance().getAction("PopupCosySelectionAction");
        DataContext dataContext = DataManager.getInstance().getDataContext(event.getEditor().getComponent());
        popupAction.actionPerformed(
                new AnActionEvent(null, dataContext, ActionPlaces.EDITOR_POPUP, new Presentation(),
                        ActionManager.getInstance(), 0));
    }
}
