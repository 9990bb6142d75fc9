// Stand-in for the IDE platform (IntelliJ Platform API): the host's Alt+Enter in an editor, which offers the intentions.
package com.intellij.standin;

import com.intellij.codeInsight.daemon.impl.IntentionActionFilter;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * The intentions registered (intentionAction) that the filters (daemon.intentionActionFilter) let through in the file
 * and that are available at the editor's caret, offered in a list; the one chosen is invoked, in a write action when it
 * starts in one.
 */
public final class ShowIntentionsAction extends AnAction {
    private static final Logger LOG = Logger.getInstance(ShowIntentionsAction.class);

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(e.getProject() != null && e.getData(CommonDataKeys.EDITOR) != null);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        List<IntentionAction> available = file == null ? List.of() : available(project, editor, file);
        if (available.isEmpty()) {
            LOG.info("no intentions at the caret");
            return;
        }
        JBPopupFactory.getInstance().createPopupChooserBuilder(available)
                .setRenderer(new DefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focused) {
                        return super.getListCellRendererComponent(list, ((IntentionAction) value).getText(), index, selected, focused);
                    }
                })
                .setItemChosenCallback(action -> {
                    // The chosen intention runs without a command here, whereas the platform
                    // invokes it inside an undoable command.
                    if (action.startInWriteAction()) ApplicationManager.getApplication().runWriteAction(() -> action.invoke(project, editor, file));
                    else action.invoke(project, editor, file);
                })
                .createPopup().showInFocusCenter();
    }

    static List<IntentionAction> available(Project project, Editor editor, PsiFile file) {
        List<IntentionAction> list = new ArrayList<>();
        ApplicationImpl app = ApplicationImpl.start();
        // Only the extensions registered as intentionAction are offered here; the platform's
        // Alt+Enter also lists the quick fixes from the highlighting and inspections at the caret.
        for (Object o : app.getExtensions("com.intellij.intentionAction")) {
            IntentionAction intention = (IntentionAction) o;
            boolean offered = app.getExtensions("com.intellij.daemon.intentionActionFilter").stream()
                    .allMatch(filter -> ((IntentionActionFilter) filter).accept(intention, file));
            if (offered && intention.isAvailable(project, editor, file)) list.add(intention);
        }
        return list;
    }
}
