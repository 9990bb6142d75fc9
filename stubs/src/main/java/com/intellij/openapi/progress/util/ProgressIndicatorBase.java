// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;

/** Keeps the state; text changes go to the log. */
public class ProgressIndicatorBase implements ProgressIndicator {
    private static final Logger LOG = Logger.getInstance(ProgressIndicatorBase.class);
    private volatile boolean running;
    private volatile boolean canceled;
    private volatile String text;
    private volatile String text2;
    private volatile double fraction;
    private volatile boolean indeterminate = true;

    @Override
    public void start() {
        // Starting twice passes silently here, while the platform indicator asserts that it is not
        // already running.
        running = true;
        canceled = false;
    }

    @Override
    public void stop() {
        // Stopping without a start passes here, while the platform asserts that one came first.
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void checkCanceled() {
        if (canceled) throw new ProcessCanceledException();
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void setText(String text) {
        this.text = text;
        if (text != null && !text.isEmpty()) LOG.debug("progress: " + text);
    }

    @Override
    public String getText2() {
        return text2;
    }

    @Override
    public void setText2(String text) {
        text2 = text;
    }

    @Override
    public double getFraction() {
        return fraction;
    }

    @Override
    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    @Override
    public boolean isIndeterminate() {
        return indeterminate;
    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }
}
