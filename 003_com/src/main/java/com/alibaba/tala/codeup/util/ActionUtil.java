/*
 * Static helpers that run or refresh a registered IDE action by id against an existing event, read
 * a Boolean enable flag from the event's data context, and rebuild an event. An unknown id does
 * not throw: it shows an "Internal Error" notification for the event's project, logs the id and
 * returns.
 */
package com.alibaba.tala.codeup.util;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NotNull;

public interface ActionUtil {

    static void executeAction(final String id, AnActionEvent event) {
        AnAction anAction = ActionManager.getInstance().getAction(id);
        if (anAction == null) {
            TalaNotification.project().error(event.getProject(), "Internal Error");
            Logger.getInstance(ActionUtil.class).info("获取Action失败, id=" + id);
            return;
        }
        // update runs before actionPerformed so the action computes its state from this event
        // first, in the same order the platform uses when it dispatches an action.
        anAction.update(event);
        anAction.actionPerformed(event);
    }

    static void updateAction(final String id, AnActionEvent event) {
        AnAction anAction = ActionManager.getInstance().getAction(id);
        if (anAction == null) {
            TalaNotification.project().error(event.getProject(), "Internal Error");
            Logger.getInstance(ActionUtil.class).info("获取Action失败, id=" + id);
            return;
        }
        anAction.update(event);
    }

    static void checkEnable(String dataId, AnActionEvent event) {
        DataContext dataContext = event.getDataContext();
        Boolean enable = (Boolean) dataContext.getData(dataId);
        // A missing or null flag counts as disabled; only Boolean.TRUE enables the presentation.
        event.getPresentation().setEnabled((enable != null) && enable);
    }

    static AnActionEvent cloneEvent(@NotNull AnActionEvent event) {
        // The new event is built from the same input event, place, presentation and data context
        // as the original.
        return AnActionEvent.createFromInputEvent(event.getInputEvent(), event.getPlace(), event.getPresentation(), event.getDataContext());
    }

}
