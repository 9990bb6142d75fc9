/*
 * A toolbar item that only shows text. doUpdate copies the page info string from the data context
 * into the presentation text, and displayTextInToolbar returning true makes the toolbar draw that
 * text. The empty icons keep the toolbar from drawing any icon beside it.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.model.TalaDataKeys;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.ui.EmptyIcon;
import org.jetbrains.annotations.NotNull;

import java.util.Map;

/**
 * 用于工具栏的“当前页: 0/0”, 点击时不做任何事
 */
public class IssueListCurrentPageAction extends GeneralDumbAwareAction {

    public IssueListCurrentPageAction() {
        super("");
        // Zero-size icons for both the enabled and disabled states, so the look does not change
        // when the item is disabled.
        getTemplatePresentation().setIcon(EmptyIcon.ICON_0);
        getTemplatePresentation().setDisabledIcon(EmptyIcon.ICON_0);
    }

    @Override
    public boolean displayTextInToolbar() {
        return true;
    }

    @Override
    public EventTypeEnum getActionEnum() {
        return EventTypeEnum.ISSUE_LIST_CURRENT_PAGE;
    }

    @Override
    public Logger getLogger() {
        return Logger.getInstance(this.getClass());
    }

    @Override
    public void doUpdate(@NotNull AnActionEvent e, Map<String, Object> optionContent) throws Throwable {
        DataContext dataContext = e.getDataContext();
        // The text is owned by the host window through this data key. When the host supplies no
        // value, null is passed to setText.
        String info = (String)dataContext.getData(TalaDataKeys.ISSUE_LIST_CURRENT_PAGE_INFO.getKey());
        e.getPresentation().setText(info);
    }

    @Override
    public @NotNull ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.EDT;
    }

    @Override
    public void doActionPerformed(@NotNull AnActionEvent e, Map<String, Object> optionContent) throws Throwable {
        // do nothing
    }

    @Override
    public boolean checkLogin() {
        return true;
    }
}
