/*
 * Editor action that moves to another inline completion suggestion. It delegates to the singleton
 * handler, which asks the inlay manager to switch the shown suggestion and then turns off the
 * "next" tip in persisted settings. It works during indexing and while a lookup popup is open.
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

public class CosyNextInlayCompletionAction extends BaseCodeInsightAction implements DumbAware, QoderAction {
    public CosyNextInlayCompletionAction() {
        // False means the action runs on the host editor rather than looking for an
        // injected-language editor.
        super(false);
    }

    protected CodeInsightActionHandler getHandler() {
        return ShowNextInlayCompletionHandler.INSTANCE;
    }

    /**
     * Keeps the action enabled while a completion lookup popup is showing.
     */
    protected boolean isValidForLookup() {
        return true;
    }

    static final class ShowNextInlayCompletionHandler implements CodeInsightActionHandler {
        /**
         * Stateless, so one shared instance serves every invocation.
         */
        public static final ShowNextInlayCompletionHandler INSTANCE = new ShowNextInlayCompletionHandler();
        public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile psiFile) {
            CosyInlayManager.getInstance().toggleInlayCompletion(editor,1,3);
            CosySetting setting = CosyPersistentSetting.getInstance().getState();
            if(setting != null){
                setting.setShowInlineNextTips(false);
            }
        }
    }
}
