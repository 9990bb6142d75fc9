// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

/** The click action of a gutter icon that navigates like the action of the given id. */
public class NavigateAction extends AnAction {
    private final String originalActionId;

    public NavigateAction(String text, String originalActionId) {
        super(text);
        this.originalActionId = originalActionId;
    }

    public String getOriginalActionId() {
        return originalActionId;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }
}
