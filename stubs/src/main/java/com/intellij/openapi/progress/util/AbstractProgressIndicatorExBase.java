// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.progress.util;

import com.intellij.openapi.progress.ProgressIndicator;

/** An indicator that hands each change of its running state (start, stop, cancel) to delegateRunningChange. */
public class AbstractProgressIndicatorExBase extends ProgressIndicatorBase {
    /** A change applied to each indicator that follows this one. */
    protected interface IndicatorAction {
        void execute(ProgressIndicator each);
    }

    @Override
    public void start() {
        super.start();
        delegateRunningChange(ProgressIndicator::start);
    }

    @Override
    public void stop() {
        super.stop();
        delegateRunningChange(ProgressIndicator::stop);
    }

    @Override
    public void cancel() {
        super.cancel();
        delegateRunningChange(ProgressIndicator::cancel);
    }

    /** Applies the change to the indicators that follow this one; in the host none do. */
    protected void delegateRunningChange(IndicatorAction action) {
    }
}
