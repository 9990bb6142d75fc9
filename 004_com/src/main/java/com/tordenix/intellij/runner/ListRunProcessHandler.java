/*
 * Combines several `RunProcessHandler`s into one handler that the IDE can start, stop and query as
 * a single process. Each lifecycle, listener and text call is forwarded to every child in list
 * order. The state queries fold the children's answers into one value: "all" for terminated,
 * started and waited, and "any" for terminating. The same text sent through `notifyTextAvailable`
 * therefore appears in every child's console.
 */
package com.tordenix.intellij.runner;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 多个 RunProcessHandler 组成的 ProcessHandler，启动 --> 停止 --> 退出 同时进行
 *
 */
public class ListRunProcessHandler extends ProcessHandler {

    private final List<RunProcessHandler> processHandlers;

    public ListRunProcessHandler(List<RunProcessHandler> processHandlers) {
        this.processHandlers = processHandlers;
    }

    /**
     * `Arrays.asList` gives a fixed-size list backed by the array.
     */
    public ListRunProcessHandler(RunProcessHandler... processHandlers) {
        this.processHandlers = Arrays.asList(processHandlers);
    }

    @Override
    protected void notifyProcessTerminated(int exitCode) {
        processHandlers.forEach(h -> h.notifyProcessTerminated(exitCode));
    }

    @Override
    public void startNotify() {
        processHandlers.forEach(ProcessHandler::startNotify);
    }

    @Override
    public boolean waitFor() {
        // `allMatch` stops at the first handler that returns false, so the remaining handlers are
        // not waited on in that call.
        return processHandlers.stream().allMatch(ProcessHandler::waitFor);
    }

    @Override
    public boolean waitFor(long timeoutInMilliseconds) {
        return processHandlers.stream().allMatch(h -> h.waitFor(timeoutInMilliseconds));
    }

    @Override
    public void destroyProcess() {
        processHandlers.forEach(ProcessHandler::destroyProcess);
    }

    @Override
    public void detachProcess() {
        processHandlers.forEach(ProcessHandler::detachProcess);
    }

    @Override
    public boolean isProcessTerminated() {
        // With an empty list `allMatch` returns true, so the group reads as terminated at once.
        return processHandlers.stream().allMatch(ProcessHandler::isProcessTerminated);
    }

    @Override
    public boolean isProcessTerminating() {
        // One child still shutting down is enough for the whole group to count as terminating.
        return processHandlers.stream().anyMatch(ProcessHandler::isProcessTerminating);
    }

    @Nullable
    @Override
    public Integer getExitCode() {
        // A child with no exit code yet counts as failed, so exit codes [0, null] give 1 and [0,
        // 0] give 0. Nonzero child codes are not passed on, and any failure is reported as 1.
        boolean isZero = processHandlers.stream().map(ProcessHandler::getExitCode).allMatch(i -> i != null && i.equals(0));
        if (isZero) {
            // 所有都为0 为成功
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void addProcessListener(ProcessListener processListener) {
        // Registering a listener here attaches it to every child, so it receives each child's
        // events separately.
        processHandlers.forEach(h -> h.addProcessListener(processListener));
    }

    @Override
    public void addProcessListener(@NotNull ProcessListener processListener, @NotNull Disposable disposable) {
        processHandlers.forEach(h -> h.addProcessListener(processListener, disposable));
    }

    @Override
    public void removeProcessListener(ProcessListener processListener) {
        processHandlers.forEach(h -> h.removeProcessListener(processListener));
    }

    @Override
    protected void notifyProcessDetached() {
        processHandlers.forEach(RunProcessHandler::notifyProcessDetached);
    }

    @Override
    public void notifyTextAvailable(@NotNull String s, @NotNull Key key) {
        processHandlers.forEach(h -> h.notifyTextAvailable(s, key));
    }

    @Override
    public boolean isStartNotified() {
        return this.processHandlers.stream().allMatch(ProcessHandler::isStartNotified);
    }

    /**
     * These are reached only through this class's own `destroyProcess`/`detachProcess` forwarding
     * to the children, which each detach themselves.
     */
    protected void destroyProcessImpl() {
        processHandlers.forEach(RunProcessHandler::destroyProcessImpl);
    }

    protected void detachProcessImpl() {
        processHandlers.forEach(RunProcessHandler::detachProcessImpl);
    }

    public boolean detachIsDefault() {
        return false;
    }

    @Nullable
    public OutputStream getProcessInput() {
        // No input stream is offered, so nothing can be typed into the combined process.
        return null;
    }

    public List<RunProcessHandler> getProcessHandlers() {
        return processHandlers;
    }
}
