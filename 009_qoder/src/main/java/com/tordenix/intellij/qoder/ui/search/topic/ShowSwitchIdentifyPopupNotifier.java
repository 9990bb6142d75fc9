/*
 * Declares a message bus topic that asks subscribers to show a switch popup. The call passes the
 * parent AWT Component and the RelativePoint where the popup should appear.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.messages.Topic;

import java.awt.Component;

public interface ShowSwitchIdentifyPopupNotifier {
    Topic<ShowSwitchIdentifyPopupNotifier> SHOW_SWITCH_IDENTIFY_POPUP_NOTIFIER_TOPIC =
            Topic.create("Show Switch Identify Popup Notifier", ShowSwitchIdentifyPopupNotifier.class);

    void showSwitchPopup(Component parentComponent, RelativePoint popupPoint);
}
