// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;

public class BackgroundableProcessIndicator extends ProgressIndicatorBase {
    private final Task.Backgroundable task;

    public BackgroundableProcessIndicator(Task.Backgroundable task) {
        this.task = task;
        setText(task.getTitle());
    }

    @Override
    public void cancel() {
        super.cancel();
        task.onCancel();
    }
}
