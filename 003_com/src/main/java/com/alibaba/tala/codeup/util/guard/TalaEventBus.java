/*
 * Collects up to five events through a builder and posts them in one call to a
 * TalaEventBusService. The service is chosen by project. An action event that carries a project
 * gets that project's service, and a missing event or project gets the shared one. Events that
 * were never set stay null, and post skips null entries, so only the events that were set are
 * sent.
 */
package com.alibaba.tala.codeup.util.guard;

import com.alibaba.tala.codeup.util.guard.event.AccountSwitchEvent;
import com.alibaba.tala.codeup.util.guard.event.NotificationEvent;
import com.alibaba.tala.codeup.util.guard.event.PluginUpdateEvent;
import com.alibaba.tala.codeup.util.guard.event.TalaToggleHintsEvent;
import com.alibaba.tala.codeup.util.guard.event.UsageMonitorEvent;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

public class TalaEventBus {
    private Project project;
    private UsageMonitorEvent usageMonitorEvent;
    private PluginUpdateEvent pluginUpdateEvent;
    private NotificationEvent notificationEvent;
    private TalaToggleHintsEvent talaToggleHintsEvent;
    private AccountSwitchEvent accountSwitchEvent;

    private TalaEventBusService talaEventBusService;

    /**
     * Both constructors are private, so instances come only from Builder, which always supplies
     * the service.
     */
    private TalaEventBus(TalaEventBusService TALAEventBusService) {
        this.talaEventBusService = TALAEventBusService;
    }

    private TalaEventBus(Project project, TalaEventBusService TALAEventBusService) {
        this.project = project;
        this.talaEventBusService = TALAEventBusService;
    }

    /**
     * A null project selects the shared service. Otherwise the per-project service is used, which
     * is created on first request.
     */
    private static TalaEventBusService getInstance(Project project) {
        if (project == null) {
            return TalaEventBusService.getInstance();
        }
        return TalaEventBusService.getInstance(project);
    }

    private static TalaEventBusService getInstance() {
        return getInstance(null);
    }

    public void addEvent() {
        // Events are handed over in this fixed order: notification, plugin update, usage monitor,
        // toggle hints, account switch. The bus is asynchronous, so handlers run later on its
        // worker.
        talaEventBusService.post(notificationEvent, pluginUpdateEvent, usageMonitorEvent, talaToggleHintsEvent, accountSwitchEvent);
    }

    /**
     * Each builder wraps one TalaEventBus and its setters write straight into it. build returns
     * that same object every time, and setter calls made after build still change it.
     */
    public static class Builder {

        private TalaEventBus talaEventBus;

        private Builder() {
            this.talaEventBus = new TalaEventBus(getInstance());
        }

        private Builder(Project project) {
            this.talaEventBus = new TalaEventBus(project, getInstance(project));
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        /**
         * event.getProject() can be null, in which case Builder(Project) passes null to
         * getInstance and falls back to the shared service, the same as a null event.
         */
        public static Builder newBuilder(AnActionEvent event) {
            if (event == null) {
                return new Builder();
            }
            return new Builder(event.getProject());
        }

        /**
         * Each setter replaces any event set earlier for that slot, so only the last value per
         * kind is posted.
         */
        public Builder actionMonitor(UsageMonitorEvent usageMonitorEvent) {
            talaEventBus.usageMonitorEvent = usageMonitorEvent;
            return this;
        }

        public Builder notify(NotificationEvent notificationEvent) {
            talaEventBus.notificationEvent = notificationEvent;
            return this;
        }

        public Builder pluginUpdate(PluginUpdateEvent pluginUpdateEvent) {
            talaEventBus.pluginUpdateEvent = pluginUpdateEvent;
            return this;
        }

        public Builder toggleHints(TalaToggleHintsEvent talaToggleHintsEvent) {
            talaEventBus.talaToggleHintsEvent = talaToggleHintsEvent;
            return this;
        }

        public Builder notifySwitchAccount(AccountSwitchEvent accountSwitchEvent) {
            talaEventBus.accountSwitchEvent = accountSwitchEvent;
            return this;
        }

        public TalaEventBus build() {
            return talaEventBus;
        }

    }
}
