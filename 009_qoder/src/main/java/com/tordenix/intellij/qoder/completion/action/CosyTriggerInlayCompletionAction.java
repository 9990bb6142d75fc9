/*
 * Manually requests an inline completion at the caret. The handler first disposes every inline
 * item in the editor and records TRIGGER_ACTION as the reason. It then passes the editor to
 * CosyInlayManager with a default trigger config built for a MANUAL_TRIGGER event and MANUAL mode.
 * Last, it clears the persisted flag that shows the trigger tip. update only sets the menu text
 * from the resource bundle.
 */
package com.tordenix.intellij.qoder.completion.action;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.inline.InlineEditUtil;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.editor.model.InlayTriggerEventEnum;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.actions.BaseCodeInsightAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class CosyTriggerInlayCompletionAction extends BaseCodeInsightAction implements DumbAware, UpdateInBackground, QoderAction {
    public CosyTriggerInlayCompletionAction() {
        // false means the host editor is used rather than an injected-language editor.
        super(false);
    }

    @Override
    protected @NotNull CodeInsightActionHandler getHandler() {
        return TriggerInlayCompletionHandler.INSTANCE;
    }

    @Override
    protected boolean isValidForLookup() {
        // Lets the shortcut still fire while a completion lookup popup is showing.
        return true;
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.TriggerInlayCompletionAction.text");
        e.getPresentation().setText(text);
    }

    static final class TriggerInlayCompletionHandler implements CodeInsightActionHandler {

        public static final TriggerInlayCompletionHandler INSTANCE = new TriggerInlayCompletionHandler();

        public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile psiFile) {
            // Leftover inline items are removed before the new request, so the fresh completion
            // starts from an editor with no inline items.
            InlineEditUtil.disposeAllInline(editor, InlayDisposeEventEnum.TRIGGER_ACTION);
            CosyInlayManager.getInstance().editorChanged(CompletionTriggerConfig.defaultConfig(InlayTriggerEventEnum.MANUAL_TRIGGER), editor, CompletionTriggerModeEnum.MANUAL);
            CosySetting setting = CosyPersistentSetting.getInstance().getState();
            // The settings state can be null; then the trigger tip flag stays unchanged.
            if (setting != null) {
                setting.setShowInlineTriggerTips(false);
            }

        }

    }
}
