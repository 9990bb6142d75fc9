/*
 * Handles the code-changes context tag. It shows the tag with a diff icon and the CODE_CHANGES
 * label and offers no dropdown options. A click on the tag, or on the tag inside a markdown card,
 * goes through one shared routine. That routine opens the IDE's commit UI in the way the VCS
 * application settings choose.
 */
package com.tordenix.intellij.cosy.chat.context;

import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.ex.ActionUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vcs.VcsApplicationSettings;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;

import icons.LingmaIcons;

import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

public class CodeChangesContextRefProvider implements ChatContextRefProvider {

    private static final Logger LOG = Logger.getInstance(CodeChangesContextRefProvider.class);

    @Override
    public void setup(Project project, ChatContextTag chatContextTag, ChatContextTagButton tagComponent) {
        // Every code-changes tag looks the same: the diff icon plus the enum's type string as its
        // label.
        tagComponent.setIcon(LingmaIcons.DiffIcon);
        tagComponent.setText(ChatContextTypeEnum.CODE_CHANGES.getType());
    }

    @Override
    public void click(Project project, ChatContextTag chatContextTag, ChatContextTagButton tagComponent) {
        // The tag button itself is passed as the component, so the commit action is invoked
        // relative to the input area.
        openCommitChanges(project, tagComponent);
    }

    @Override
    public List<SuggestPrompt> listSuggestPrompts(Project project, String query) {
        // An immutable empty list, so this type contributes no dropdown options.
        return List.of();
    }

    @Override
    public Icon getIconOfSuggestPrompt(Project project, SuggestPrompt suggestPrompt) {
        return LingmaIcons.DiffIcon;
    }

    /**
     * Despite its name, the component parameter is either the tag button or a markdown panel. It
     * is used only as the source component when invoking the commit action.
     */
    private void openCommitChanges(Project project, JComponent markdownPanel) {

        VcsApplicationSettings vcsApplicationSettings = VcsApplicationSettings.getInstance();

        // Without settings, the mode can't be chosen, so it logs a warning and does nothing.
        if (vcsApplicationSettings == null) {
            LOG.warn("vcsApplicationSettings is null");
            return;
        }
        // If commits are made from the local changes view, it shows the tool window with id
        // "Commit". A missing window is logged and skipped.
        if (vcsApplicationSettings.COMMIT_FROM_LOCAL_CHANGES) {
            ToolWindow codeChangesToolWindow = ToolWindowManager.getInstance(project).getToolWindow("Commit");
            if (codeChangesToolWindow == null) {
                LOG.warn("gitLogToolWindow not exist");
                return;
            }
            codeChangesToolWindow.show();
        } else {
            // Otherwise it looks up the "CheckinProject" action and invokes it with no input event
            // and no callback. If the action is missing, nothing happens and nothing is logged.
            AnAction contextCheckinProjectAction = ActionManager.getInstance().getAction("CheckinProject");
            if (contextCheckinProjectAction != null) {
                ActionUtil.invokeAction(contextCheckinProjectAction, markdownPanel, "unknown", (InputEvent) null, (Runnable) null);
            }
        }
    }

    @Override
    public void clickFromMarkdownPanel(Project project, ChatContextTag chatContextTag, JComponent markdownPanel) {
        openCommitChanges(project, markdownPanel);
    }
}
