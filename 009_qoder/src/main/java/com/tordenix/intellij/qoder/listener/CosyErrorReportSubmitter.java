/*
 * Turns IDE error reports into telemetry: each reported event that carries a throwable has its
 * text sent through TelemetryService under a fresh random id, tagged with the currently active
 * project. No report is sent anywhere else, and the consumer callback is never invoked.
 */
package com.tordenix.intellij.qoder.listener;

import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.util.ProjectUtils;
import com.intellij.openapi.diagnostic.ErrorReportSubmitter;
import com.intellij.openapi.diagnostic.IdeaLoggingEvent;
import com.intellij.openapi.diagnostic.SubmittedReportInfo;
import com.intellij.openapi.util.NlsActions;
import com.intellij.util.Consumer;

import java.awt.Component;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Error Reporter Submitter
 *
 */
public class CosyErrorReportSubmitter extends ErrorReportSubmitter {

    @Override
    @NotNull
    @NlsActions.ActionText
    public String getReportActionText() {
        return "Submit";
    }

    @Override
    public boolean submit(IdeaLoggingEvent @NotNull [] events, String additionalInfo, @NotNull Component parentComponent, @NotNull Consumer<? super SubmittedReportInfo> consumer) {
        for (IdeaLoggingEvent event : events) {
            Throwable throwable = event.getThrowable();
            // Events without a throwable are skipped silently; every event that has one gets its
            // own UUID, so two identical stack traces are still sent as separate records.
            if (null != throwable) {
                TelemetryService.getInstance().telemetryThrowable(ProjectUtils.getActiveProject(), UUID.randomUUID().toString(), event.getThrowableText());
            }
        }
        // Returns true whatever happened above, including when no event carried a throwable.
        return true;
    }
}
