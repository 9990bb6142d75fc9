/*
 * Timer task that flushes one project's buffered telemetry through the TelemetryService
 * application service. Text-change data is flushed only under the fixed reporting strategy.
 */
package com.tordenix.intellij.qoder.service;

import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.service.model.TextChangeReportStrategy;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.util.TimerTask;

public class TelemetryThread extends TimerTask {
    private final static Logger logger = Logger.getInstance(TelemetryThread.class);
    private final Project project;

    public TelemetryThread(Project project) {
        this.project = project;
    }


    @Override
    public void run() {
        // Catching everything keeps the timer alive, because an exception escaping run() ends the
        // java.util.Timer thread and cancels every task scheduled on it.
        try {
            // Text changes are flushed only when the configured report strategy equals FIXED's
            // value. Method-hint performance data is flushed on every run.
            if (TextChangeReportStrategy.FIXED.getValue().equals(Features.REPORT_TEXT_CHANGE_STRATEGY.stringValue())) {
                TelemetryService.getInstance().flushTelemetryTextChange(project);
            }

            TelemetryService.getInstance().flushTelemetryMethodHintPerformance(project);
        } catch (Exception e) {
            logger.warn("telemetry text change error", e);
        }
    }
}
