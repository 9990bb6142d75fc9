// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.ThrowableComputable;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public interface Application extends ComponentManager {
    void invokeLater(Runnable runnable);

    void invokeLater(Runnable runnable, ModalityState state);

    void invokeLater(Runnable runnable, Condition<?> expired);

    void invokeLater(Runnable runnable, ModalityState state, Condition<?> expired);

    void invokeLaterOnWriteThread(Runnable runnable);

    void invokeLaterOnWriteThread(Runnable runnable, ModalityState state);

    void invokeAndWait(Runnable runnable);

    void invokeAndWait(Runnable runnable, ModalityState state);

    void runReadAction(Runnable action);

    <T> T runReadAction(Computable<T> computation);

    <T, E extends Throwable> T runReadAction(ThrowableComputable<T, E> computation) throws E;

    void runWriteAction(Runnable action);

    <T> T runWriteAction(Computable<T> computation);

    <T, E extends Throwable> T runWriteAction(ThrowableComputable<T, E> computation) throws E;

    boolean isDispatchThread();

    boolean isReadAccessAllowed();

    boolean isWriteAccessAllowed();

    void assertReadAccessAllowed();

    void assertIsDispatchThread();

    Future<?> executeOnPooledThread(Runnable action);

    <T> Future<T> executeOnPooledThread(Callable<T> action);

    ModalityState getCurrentModalityState();

    ModalityState getDefaultModalityState();

    boolean isUnitTestMode();

    boolean isHeadlessEnvironment();

    boolean isInternal();

    void saveAll();

    void saveSettings();

    void exit();

    void restart();
}
