// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;

/**
 * Background tasks run on pooled threads; a modal one started from the Swing thread runs on a pooled thread
 * while a progress dialog keeps the Swing thread going. The indicator of the running task is the thread's.
 */
public class ProgressManager {
    private static final Logger LOG = Logger.getInstance(ProgressManager.class);
    private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

    public static ProgressManager getInstance() {
        return ApplicationManager.getApplication().getService(ProgressManager.class);
    }

    public static void checkCanceled() {
        ProgressIndicator indicator = CURRENT.get();
        if (indicator != null) indicator.checkCanceled();
    }

    public ProgressIndicator getProgressIndicator() {
        return CURRENT.get();
    }

    public void runProcess(Runnable process, ProgressIndicator indicator) {
        ProgressIndicator old = CURRENT.get();
        CURRENT.set(indicator);
        try {
            if (indicator != null && !indicator.isRunning()) indicator.start();
            process.run();
        } finally {
            if (indicator != null) indicator.stop();
            CURRENT.set(old);
        }
    }

    public void run(Task task) {
        if (task.isModal()) {
            ProgressIndicator indicator = new ProgressIndicatorBase();
            Throwable[] error = {null};
            runModal(task.getTitle(), () -> {
                try {
                    runProcess(() -> task.run(indicator), indicator);
                } catch (Throwable t) {
                    error[0] = t;
                }
            });
            finish(task, indicator, error[0]);
        } else {
            runProcessWithProgressAsynchronously((Task.Backgroundable) task, new ProgressIndicatorBase());
        }
    }

    public void runProcessWithProgressAsynchronously(Task.Backgroundable task, ProgressIndicator indicator) {
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            Throwable error = null;
            try {
                runProcess(() -> task.run(indicator), indicator);
            } catch (Throwable t) {
                error = t;
            }
            Throwable e = error;
            SwingUtilities.invokeLater(() -> finish(task, indicator, e));
        });
    }

    private static void finish(Task task, ProgressIndicator indicator, Throwable error) {
        try {
            if (error instanceof ProcessCanceledException || error == null && indicator.isCanceled()) task.onCancel();
            else if (error != null) task.onThrowable(error);
            else task.onSuccess();
        } finally {
            task.onFinished();
        }
    }

    /** Runs the process with a progress indicator and waits for it; false when it was canceled. */
    public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
        // The canBeCanceled and project arguments are ignored here, so the caller cannot stop the
        // run from the dialog; the IDE's progress dialog offers a Cancel button when canBeCanceled
        // is true.
        ProgressIndicator indicator = new ProgressIndicatorBase();
        RuntimeException[] error = {null};
        runModal(title, () -> {
            try {
                runProcess(process, indicator);
            } catch (ProcessCanceledException e) {
                indicator.cancel();
            } catch (RuntimeException e) {
                error[0] = e;
            }
        });
        if (error[0] != null) throw error[0];
        return !indicator.isCanceled();
    }

    @SuppressWarnings("unchecked")
    public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                           boolean canBeCanceled, Project project) throws E {
        Object[] result = {null};
        Throwable[] error = {null};
        runProcessWithProgressSynchronously(() -> {
            try {
                result[0] = process.compute();
            } catch (Throwable t) {
                error[0] = t;
            }
        }, title, canBeCanceled, project);
        if (error[0] instanceof RuntimeException) throw (RuntimeException) error[0];
        if (error[0] instanceof Error) throw (Error) error[0];
        if (error[0] != null) throw (E) error[0];
        return (T) result[0];
    }

    private static void runModal(String title, Runnable work) {
        if (!SwingUtilities.isEventDispatchThread() || GraphicsEnvironment.isHeadless()) {
            work.run();
            return;
        }
        // This dialog has no Cancel button, and DO_NOTHING_ON_CLOSE below stops its close box from
        // closing it. The dialog closes only when the worker's finally block disposes it, which
        // differs from the IDE's cancellable progress window.
        JDialog dialog = new JDialog((java.awt.Frame) null, title, true);
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel(title), BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        dialog.setContentPane(panel);
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(null);
        Thread worker = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                LOG.error(t);
            } finally {
                SwingUtilities.invokeLater(dialog::dispose);
            }
        }, title);
        worker.start();
        dialog.setVisible(true);
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
