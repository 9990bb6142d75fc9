// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

import com.intellij.openapi.progress.ProgressManager;

import java.util.Collection;

public final class Processors {
    private Processors() {
    }

    /** Adds each item to the collection, stopping (by ProcessCanceledException) when the running task is canceled. */
    public static <T> Processor<T> cancelableCollectProcessor(Collection<T> collection) {
        return t -> {
            ProgressManager.checkCanceled();
            collection.add(t);
            return true;
        };
    }
}
