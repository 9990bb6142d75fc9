// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.diagnostic;

import com.intellij.util.Consumer;

import java.awt.Component;

/** Registered as errorHandler: sends the reports of errors the plugin logged. */
public abstract class ErrorReportSubmitter {
    public String getReportActionText() {
        return "Report to Vendor";
    }

    public boolean submit(IdeaLoggingEvent[] events, String additionalInfo, Component parentComponent, Consumer<? super SubmittedReportInfo> consumer) {
        return false;
    }
}
