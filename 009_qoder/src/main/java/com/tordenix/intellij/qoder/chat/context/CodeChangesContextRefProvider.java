/*
 * Shows the code-changes context tag with a diff icon and opens the IDE's commit UI when the tag
 * is clicked in the input box or in a markdown panel. The IDE setting for committing from the
 * local changes view picks the route: with it on, the tool window registered as "Commit" is shown;
 * with it off, the registered "CheckinProject" action is invoked. The provider offers no
 * suggestions of its own.
 */
package com.tordenix.intellij.qoder.chat.context;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsApplicationSettings;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class CodeChangesContextRefProvider implements ChatContextRefProvider {
    private static final Logger LOG = Logger.getInstance(CodeChangesContextRefProvider.class);

    /**
     * The tag text is the enum's type string rather than anything taken from the tag itself.
     */
    @Override
    public void setup(Project project, ChatContextTag chatContextTag, ChatContextTagButton tagComponent) {
        tagComponent.setIcon(QoderIcons.DiffIcon);
        tagComponent.setText(ChatContextTypeEnum.CODE_CHANGES.getType());
    }

    @Override
    public void click(Project project, ChatContextTag tag, ChatContextTagButton component) {
        openCommitChanges(project, component);
    }

    /**
     * Always empty, so this context type adds no entries to the suggestion popup.
     */
    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String filterText) {
        return List.of();
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return QoderIcons.DiffIcon;
    }

    /**
     * Failures are silent to the user: a missing settings instance or tool window only logs a
     * warning, and a missing action does nothing.
     */
    private void openCommitChanges(Project project, JComponent component) {
        VcsApplicationSettings vcsApplicationSettings = VcsApplicationSettings.getInstance();
        if (vcsApplicationSettings == null) {
            LOG.warn("vcsApplicationSettings is null");
            return;
        }
        // This flag is the VCS setting for committing from the local changes view instead of a
        // dialog.
        if (vcsApplicationSettings.COMMIT_FROM_LOCAL_CHANGES) {
            ToolWindow codeChangesToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Commit");
            if (codeChangesToolWindow == null) {
                LOG.warn("gitLogToolWindow not exist");
                return;
            }
            codeChangesToolWindow.show();
        } else {
            AnAction checkinProjectAction = ActionManager.getInstance().getAction("CheckinProject");
            if (checkinProjectAction != null) {
                // The place string passed is "unknown", and neither an input event nor a
                // completion callback is supplied.
                ActionUtil.invokeAction(checkinProjectAction, component, "unknown", (InputEvent) null, (Runnable) null);
            }
        }
    }

    /**
     * Behaves exactly like a click on the input-box tag.
     */
    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag tag, JComponent component) {
        openCommitChanges(project, component);
    }
}
