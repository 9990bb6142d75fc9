// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.execution.actions;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAwareAction;

import javax.swing.Icon;

public class StopProcessAction extends DumbAwareAction {
    private final ProcessHandler processHandler;

    public StopProcessAction(String text, String description, ProcessHandler processHandler) {
        // Passes no icon, whereas the platform's action shows a stop icon.
        super(text, description, (Icon) null);
        this.processHandler = processHandler;
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(processHandler != null && !processHandler.isProcessTerminated());
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        if (processHandler.detachIsDefault()) processHandler.detachProcess();
        else processHandler.destroyProcess();
    }
}
