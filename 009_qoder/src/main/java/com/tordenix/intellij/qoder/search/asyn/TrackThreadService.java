/*
 * Sends a usage-statistics report to the project's language service off the calling thread.
 */
package com.tordenix.intellij.qoder.search.asyn;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.ui.search.track.ReportStatistic;
import com.intellij.openapi.project.Project;

import javax.swing.SwingWorker;

public class TrackThreadService {

    public void execute(final Project project, final ReportStatistic reportStatistic){
        // Runs on a SwingWorker background thread. get is never called, so exceptions thrown in
        // the report are kept in the worker and never surface.
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() {
                report(project, reportStatistic);
                return null;
            }
        }.execute();
    }

    private void report(Project project, final ReportStatistic reportStatistic){
        // Skips the report silently when the check on the project fails.
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }
        Cosy.INSTANCE.getLanguageService(project).updateReport(reportStatistic);
    }
}
