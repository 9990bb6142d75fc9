// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.progress.impl;

import com.intellij.openapi.progress.Task;
import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;

public class BackgroundableProcessIndicator extends AbstractProgressIndicatorExBase {
    public BackgroundableProcessIndicator(Task.Backgroundable task) {
        setText(task.getTitle());
    }
}
