/*
 * Stops the observer session through the ObserverLifecycleManager singleton, then records an
 * APP_OBSERVER_STOP usage stat; nothing is read from the event.
 */
package com.tordenix.intellij.project.observer.action;

import com.tordenix.intellij.action.BaseAction;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.observer.service.ObserverLifecycleManager;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class StopObserverAction extends BaseAction {
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ObserverLifecycleManager.getInstance().stop();

        PluginUtils.stat(EventTypeEnum.APP_OBSERVER_STOP);
    }
}
