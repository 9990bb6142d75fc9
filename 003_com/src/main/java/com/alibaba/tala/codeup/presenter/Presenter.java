/*
 * Base for presenters that run a unit of work off the UI thread and report back to a view. The
 * constructor stores the IDE project and calls createService, which subclasses override to set up
 * their own models. run wraps a Presenter.Runnable in an IntelliJ background task and queues it.
 */
package com.alibaba.tala.codeup.presenter;

import com.tordenix.intellij.service.codeup.impl.CodeupService;
import com.tordenix.intellij.service.codeup.impl.CodeupServiceImpl;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class Presenter {
    protected Project project;
    protected CodeupService codeupService;

    protected Presenter(Project project) {
        this.project = project;
        createService();
    }

    /**
     * The order is run, then onSuccess if no Exception was thrown, or else onFail with that
     * exception. onFinish comes last, from the task's onFinished, which the platform calls on the
     * UI thread after the background part ends.
     */
    protected void run(String title, Presenter.Runnable runnable) {
        new Task.Backgroundable(project, title) {

            @Override
            public void run(@NotNull ProgressIndicator indicator) {
                try {
                    runnable.run();
                    runnable.onSuccess();
                } catch (Exception e) {
                    runnable.onFail(e);
                }
            }

            @Override
            public void onFinished() {
                runnable.onFinish();
            }

        }.queue();
    }

    /**
     * This is called from the constructor, so an override runs before the subclass's own
     * constructor body and field initializers.
     */
    protected void createService(){
        this.codeupService = CodeupServiceImpl.getInstance();
    }

    /**
     * Callers name it Presenter.Runnable. Unlike java.lang.Runnable, its run may throw, and three
     * further callbacks report the outcome.
     */
    public static interface Runnable {
        public void run() throws Exception;

        public void onSuccess();

        public void onFail(Throwable throwable);

        public void onFinish();
    }
}
