package com.alibaba.tala.codeup.action.base;

import com.alibaba.tala.codeup.util.guard.TalaEventBus;
import com.alibaba.tala.codeup.util.guard.event.UsageMonitorEvent;
import com.tordenix.intellij.core.EventDomainEnum;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.core.RDataHelper;
import com.tordenix.intellij.core.REvent;
import com.tordenix.intellij.core.TraceTypeEnum;
import com.tordenix.intellij.util.PluginUtils;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;

/**
 * Mixin that sends one usage event for each action invocation.
 */
public interface UsageRecordAware {
    Logger logger = Logger.getInstance(UsageRecordAware.class);

    EventTypeEnum getActionEnum();

    /**
     * Called on every actionPerformed before any checks. The trace id is built from the action's
     * event type; the event bus records the use as well.
     */
    default void addStat(AnActionEvent anActionEvent) {
        RDataHelper.getInstance().addREvent(REvent.builder()
            .domain(EventDomainEnum.CODEUP_CR.name())
            .eventType(getActionEnum())
            .traceType(TraceTypeEnum.NORMAL)
            .traceId(PluginUtils.generateTraceId(getActionEnum()))
            .build());
        TalaEventBus.Builder.newBuilder(anActionEvent).actionMonitor(new UsageMonitorEvent(getActionEnum())).build().addEvent();
    }
}
