// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package org.jetbrains.concurrency;

import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public interface Promise<T> {
    Promise<T> onSuccess(Consumer<? super T> handler);

    Promise<T> onError(Consumer<? super Throwable> handler);

    <R> Promise<R> then(java.util.function.Function<? super T, ? extends R> done);

    T blockingGet(int timeout, TimeUnit timeUnit) throws java.util.concurrent.TimeoutException, java.util.concurrent.ExecutionException;

    static <T> Promise<T> resolvedPromise(T result) {
        AsyncPromise<T> p = new AsyncPromise<>();
        p.setResult(result);
        return p;
    }
}
