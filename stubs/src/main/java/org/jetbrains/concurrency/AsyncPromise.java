// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package org.jetbrains.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

public class AsyncPromise<T> implements Promise<T> {
    private final CompletableFuture<T> future = new CompletableFuture<>();

    public void setResult(T result) {
        future.complete(result);
    }

    public boolean setError(Throwable error) {
        return future.completeExceptionally(error);
    }

    public boolean isDone() {
        return future.isDone();
    }

    @Override
    public Promise<T> onSuccess(Consumer<? super T> handler) {
        future.thenAccept(handler);
        return this;
    }

    @Override
    public Promise<T> onError(Consumer<? super Throwable> handler) {
        future.exceptionally(t -> {
            handler.accept(t instanceof java.util.concurrent.CompletionException && t.getCause() != null ? t.getCause() : t);
            return null;
        });
        return this;
    }

    @Override
    public <R> Promise<R> then(java.util.function.Function<? super T, ? extends R> done) {
        AsyncPromise<R> next = new AsyncPromise<>();
        future.whenComplete((value, error) -> {
            if (error != null) next.setError(error);
            else {
                try {
                    next.setResult(done.apply(value));
                } catch (RuntimeException e) {
                    next.setError(e);
                }
            }
        });
        return next;
    }

    @Override
    public T blockingGet(int timeout, TimeUnit timeUnit) throws TimeoutException, ExecutionException {
        try {
            return future.get(timeout, timeUnit);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ExecutionException(e);
        }
    }
}
