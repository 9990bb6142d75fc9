/*
 * Action labelled DEV that fetches one avatar by a fixed id through AvatarModelImpl and prints the
 * icon's height and width to standard output.
 */
package com.alibaba.tala.codeup.action;

import com.alibaba.tala.codeup.action.base.GeneralDumbAwareAction;
import com.alibaba.tala.codeup.model.AvatarModelImpl;
import com.alibaba.tala.codeup.model.entity.Avatar;
import com.tordenix.intellij.core.EventTypeEnum;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;

import java.util.Map;

public class DevAction extends GeneralDumbAwareAction {

    public DevAction() {
        super("DEV");
    }

    @Override
    public EventTypeEnum getActionEnum() {
        // Shares the HELP event type with HelpAction, so its usage is logged under the same type.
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
        // The id is a fixed string literal, and both dimensions are read from the icon of the
        // single returned avatar.
        Avatar avatar = new AvatarModelImpl().fetchAvatar("24323");
        System.out.println(avatar.getIcon().getIconHeight());
        System.out.println(avatar.getIcon().getIconWidth());

    }
}
