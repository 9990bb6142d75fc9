/*
 * Handles the accept shortcut for inline suggestions, giving completion inlays priority over
 * inline edits. When completion inlays are showing, the handler applies them and switches off the
 * accept tip. It then queues a preload of the next completion, only when the preload feature flag
 * is on, and an inline-edit request, so both run after the accept finishes. Only when no
 * completion inlay is present does it apply a pending inline edit instead.
 */
package com.tordenix.intellij.qoder.completion.action;

import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.editor.CosyInlayManager;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.InlayTriggerEventEnum;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosyApplyInlayAction extends BaseAcceptAction {
    private static final Logger LOG = Logger.getInstance(CosyApplyInlayAction.class);
    public CosyApplyInlayAction() {
        super(new ApplyInlaysHandler());
    }

    /**
     * Enablement per caret comes from the shared static isSupported check, so the action is
     * disabled in editors that check rejects.
     */
    private static class ApplyInlaysHandler extends EditorActionHandler {
        protected boolean isEnabledForCaret(@NotNull Editor editor, @NotNull Caret caret, DataContext dataContext) {
            return CosyApplyInlayAction.isSupported(editor);
        }

        @Override
        public boolean executeInCommand(@NotNull Editor editor, DataContext dataContext) {
            // Returning false tells the action system not to wrap this handler in an editor
            // command; the work below runs outside one.
            return false;
        }

        protected void doExecute(@NotNull Editor editor, @Nullable Caret caret, DataContext dataContext) {
            LOG.info("do apply inline completion");
            // Completion inlays are checked first, so when both kinds of suggestion exist, one
            // keystroke accepts only the completion.
            if(CosyInlayManager.getInstance().hasCompletionInlays(editor)){
                CosyInlayManager.getInstance().applyCompletion(editor,null);
                // The setting can be null, so the tip flag is changed only when a state object
                // exists.
                CosySetting setting = CosyPersistentSetting.getInstance().getState();
                if(setting != null){
                    setting.setShowInlineAcceptTips(false);
                }
                if (Features.COMPLETION_ACCEPT_PRELOAD_ENABLE) {
                    // Queued with invokeLater so the new completion request sees the document
                    // after the accepted text has been inserted.
                    ApplicationManager.getApplication().invokeLater(() -> {
                        LOG.debug("completion accept preload");
                        CosyInlayManager.getInstance().editorChanged(
                                CompletionTriggerConfig.defaultConfig(InlayTriggerEventEnum.ACCEPT_TRIGGER),editor, CompletionTriggerModeEnum.ACCEPT);
                    });
                }
                // Also queued, so an inline edit is requested only after the accepted completion
                // is in place.
                ApplicationManager.getApplication().invokeLater(()->{
                    LOG.debug("trigger inline accept by accept completion");
                    CosyInlineEditManager.getInstance().inlineEdit(editor, InlineTriggerModeEnum.ACCEPTED);
                });
                // Returning here keeps an inline edit from being applied in the same invocation as
                // a completion.
                return;
            }
            if (CosyInlineEditManager.getInstance().hasInlineEdits(editor)) {
                CosyInlineEditManager.getInstance().applyInlineEdit(editor);
            }
        }
    }
}
