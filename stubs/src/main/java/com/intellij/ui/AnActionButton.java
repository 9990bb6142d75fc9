// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** A button of a ToolbarDecorator's toolbar: it runs its runnable, while its updater lets it. */
public class AnActionButton extends AnAction {
    private final AnActionButtonRunnable runnable;
    private AnActionButtonUpdater updater;

    public AnActionButton(String text, AnActionButtonRunnable runnable) {
        super(text);
        this.runnable = runnable;
    }

    void setUpdater(AnActionButtonUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(updater == null || updater.isEnabled(e));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        runnable.run(this);
    }
}
