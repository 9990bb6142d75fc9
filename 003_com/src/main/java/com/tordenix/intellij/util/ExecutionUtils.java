package com.tordenix.intellij.util;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work on the UI thread or in the background.
 */
public final class ExecutionUtils {
    private ExecutionUtils() {
    }

    /** Runs on the UI thread later, also while a modal dialog is open. */
    public static void invokeLater(Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(runnable, ModalityState.any());
    }

    /** Runs at once on the UI thread, else later there. */
    public static void invokeLaterIfNeeded(Runnable runnable) {
        if (ApplicationManager.getApplication().isDispatchThread()) {
            runnable.run();
        } else {
            invokeLater(runnable);
        }
    }

    /** Runs on the UI thread and waits for it. */
    public static void invokeAndWait(Runnable runnable) {
        ApplicationManager.getApplication().invokeAndWait(runnable, ModalityState.any());
    }

    /**
     * Runs the work as a background task titled title, cancellable or not, showing text while it
     * runs; indeterminate tells the progress bar that no fraction is known.
     */
    public static void runInBackground(Project project, String title, boolean canBeCancelled, boolean indeterminate,
                                       String text, Runnable runnable) {
        new Task.Backgroundable(project, title, canBeCancelled) {
            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                indicator.setIndeterminate(indeterminate);
                indicator.setText(text);
                runnable.run();
            }
        }.queue();
    }

    /** Runs on the UI thread once the project is open and no dialog blocks it. */
    public static void runWhenInitialized(Project project, Runnable runnable) {
        ApplicationManager.getApplication().invokeLater(() -> {
            if (!project.isDisposed()) {
                runnable.run();
            }
        }, ModalityState.NON_MODAL);
    }
}
