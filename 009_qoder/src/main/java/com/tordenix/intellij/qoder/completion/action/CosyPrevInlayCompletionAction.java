/*
 * Switches the editor's inline completion to the previous candidate and then turns off the
 * persisted tip for that shortcut. The action class hands every invocation to one shared handler.
 * That handler asks CosyInlayManager to toggle with a step of -1 and a second argument of 3, then
 * clears the flag in the settings state.
 */
package com.tordenix.intellij.qoder.completion.action;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.BaseCodeInsightAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class CosyPrevInlayCompletionAction extends BaseCodeInsightAction implements DumbAware, QoderAction {

    /**
     * Passing false tells BaseCodeInsightAction not to look for an injected-language editor, so
     * the handler always gets the host editor.
     */
    public CosyPrevInlayCompletionAction() {
        super(false);
    }

    protected @NotNull CodeInsightActionHandler getHandler() {
        return ShowPrevInlayCompletionHandler.INSTANCE;
    }

    @Override
    protected boolean isValidForLookup() {
        // Returning true keeps the action usable while a code completion lookup popup is open.
        return true;
    }

    static final class ShowPrevInlayCompletionHandler implements CodeInsightActionHandler {

        public static final ShowPrevInlayCompletionHandler INSTANCE = new ShowPrevInlayCompletionHandler();

        public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile psiFile) {
            CosyInlayManager.getInstance().toggleInlayCompletion(editor, -1, 3);
            CosySetting setting = CosyPersistentSetting.getInstance().getState();
            // getState may return null; in that case the tip flag is left as it was.
            if (setting != null) {
                setting.setShowInlinePrevTips(false);
            }

        }
    }
}
