// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public class AsyncResult<T> {
    private final CompletableFuture<T> future = new CompletableFuture<>();

    public static <T> AsyncResult<T> done(T result) {
        AsyncResult<T> r = new AsyncResult<>();
        r.setDone(result);
        return r;
    }

    public AsyncResult<T> setDone(T result) {
        future.complete(result);
        return this;
    }

    public boolean isDone() {
        return future.isDone();
    }

    /** The result, or null when it does not come within the time given (in milliseconds). */
    public T getResultSync(long msTimeout) {
        try {
            return future.get(msTimeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return null;
        }
    }
}
