// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;

/** Work with a progress indicator; the callbacks run on the Swing thread once it ends. */
public abstract class Task {
    protected final Project myProject;
    protected String myTitle;
    private final boolean canBeCancelled;

    protected Task(Project project, String title, boolean canBeCancelled) {
        myProject = project;
        myTitle = title;
        this.canBeCancelled = canBeCancelled;
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        com.intellij.openapi.diagnostic.Logger.getInstance(Task.class).error(error);
    }

    public void onFinished() {
    }

    public final Project getProject() {
        return myProject;
    }

    public String getTitle() {
        return myTitle;
    }

    public final Task setTitle(String title) {
        myTitle = title;
        return this;
    }

    public final boolean isCancellable() {
        return canBeCancelled;
    }

    public final void queue() {
        ProgressManager.getInstance().run(this);
    }

    public boolean isModal() {
        return false;
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title) {
            this(project, title, true);
        }

        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        /** Called when the user sends the task to the background; the host runs every task there. */
        public void processSentToBackground() {
        }
    }

    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public boolean isModal() {
            return true;
        }
    }
}
