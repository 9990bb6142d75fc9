package com.alibaba.tala.codeup.util.guard.event;

import com.tordenix.intellij.core.EventTypeEnum;

/**
 * Event naming one user action to be recorded for usage statistics.
 */
public class UsageMonitorEvent extends BaseEvent{

    private final EventTypeEnum actionEnum;

    public UsageMonitorEvent(EventTypeEnum actionEnum) {
        this.actionEnum = actionEnum;
    }

    public EventTypeEnum getActionEnum() {
        return actionEnum;
    }
}
