/*
 * Asks, through a project message bus topic, for the identity switch popup to be shown at a point
 * taken from the triggering component or the mouse. Events without a project are ignored.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.ui.search.topic.ShowSwitchIdentifyPopupNotifier;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;
import java.awt.MouseInfo;

import org.jetbrains.annotations.NotNull;

public class SwitchIdentityAction extends AnAction {
    private static Logger log = Logger.getInstance(SwitchIdentityAction.class);

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        if (project == null) {
            return;
        }

        RelativePoint popupPosition = getPopupPosition(anActionEvent);

        if (popupPosition != null) {
            project.getMessageBus()
                    .syncPublisher(ShowSwitchIdentifyPopupNotifier.SHOW_SWITCH_IDENTIFY_POPUP_NOTIFIER_TOPIC)
                    .showSwitchPopup(anActionEvent.getInputEvent() != null ? anActionEvent.getInputEvent().getComponent() : null, popupPosition);
        }
    }

    private RelativePoint getPopupPosition(AnActionEvent e) {
        // 方法1：尝试获取触发事件的组件
        Component component = e.getInputEvent() != null ? e.getInputEvent().getComponent() : null;
        if (component != null) {
            // Anchors the popup point to the component that received the input event.
            return new RelativePoint(component, component.getLocation());
        }

        // 方法2：备选方案 - 鼠标位置
        return new RelativePoint(MouseInfo.getPointerInfo().getLocation());
    }
}
