/*
 * Opens the plugin's help page in the default browser through BrowserUtil and logs the click under
 * the HELP event type.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;

public class HelpAction extends GeneralDumbAwareAction {

    public HelpAction() {
        super(TalaResourceBundle.getString("ActionName.Help"));
    }

    @Override
    public EventTypeEnum getActionEnum() {
        // DevAction reports under this same event type.
        return EventTypeEnum.HELP;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }


    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@SuppressWarnings("NullableProblems") AnActionEvent event, Map<String, Object> actionLogContext) throws Throwable {
        // The address is fixed, and neither project nor data context is read, so the action
        // behaves the same wherever it is invoked.
        BrowserUtil.browse("https://docs.example/help/doc");
    }

    @Override
    public boolean checkCompatibility() {
        return false;
    }
}
