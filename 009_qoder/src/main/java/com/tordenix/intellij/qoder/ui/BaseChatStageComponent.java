/*
 * Base Swing panel that shows one chat step; subclasses refresh it from a ChatStep, stop it, and
 * report whether it is removed after the end step.
 */
package com.tordenix.intellij.qoder.ui;

import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;

import javax.swing.JPanel;

public abstract class BaseChatStageComponent extends JPanel {

    protected ChatStep chatStep;

    public abstract void updateItem(ChatStep chatStep);

    public abstract void stop();

    public abstract boolean shouldRemoveAfterEndStep();

    public void lateInit(boolean isRecoverSession) {

    }

    /**
     * chatStep must be non-null here or this throws NullPointerException.
     */
    public String convertToMdText() {
        return chatStep.getDescription() + ": " + chatStep.getStatus();
    }

    public void updateUiLanguage() {

    }
}
