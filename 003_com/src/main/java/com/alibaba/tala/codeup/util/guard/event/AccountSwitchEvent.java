/*
 * Event carrying one immutable EventTypeEnum; TalaEventListener.notifySwitchAccount subscribes to
 * it to refresh organization filters and review lists.
 */
package com.alibaba.tala.codeup.util.guard.event;

import com.tordenix.intellij.core.EventTypeEnum;

public class AccountSwitchEvent extends BaseEvent {

    private final EventTypeEnum actionEnum;

    public AccountSwitchEvent(EventTypeEnum actionEnum) {
        this.actionEnum = actionEnum;
    }

    public EventTypeEnum getActionEnum() {
        return actionEnum;
    }
}
