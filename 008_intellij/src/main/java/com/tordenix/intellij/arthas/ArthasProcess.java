/*
 * Adapts a command started through zt-exec into a java.lang.Process. The child's standard input
 * comes from a pipe that callers write to through getOutputStream. Every line of standard output
 * and standard error is passed to the output consumer. The exit code reaches the exit-code
 * consumer from a callback run on a daemon thread, and the remaining Process methods delegate to
 * the started process.
 */
package com.tordenix.intellij.arthas;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.JdkFutureAdapters;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningScheduledExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.Consumer;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.jetbrains.annotations.NotNull;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;
import org.zeroturnaround.exec.StartedProcess;
import org.zeroturnaround.exec.stream.LogOutputStream;

public class ArthasProcess extends Process {
    private Process process;
    /**
     * Write end of the pipe whose read end is the child's standard input; bytes written here reach
     * the process only as the executor's input reader drains the pipe.
     */
    private OutputStream pipedOut;

    public ArthasProcess(String initCommand,
                         Consumer<String> outputConsumer,
                         Consumer<Integer> exitCodeConsumer) throws Exception {
        PipedInputStream in = new PipedInputStream();
        pipedOut = new PipedOutputStream(in);

        // The command is split on single spaces, so an argument that itself contains a space is
        // broken into several arguments.
        StartedProcess startedProcess = new ProcessExecutor()
                .command(initCommand.split(" "))
                .redirectOutputAlsoTo(new LogOutputStream() {
                    @Override
                    protected void processLine(String line) {
                        outputConsumer.accept(line);
                    }
                })
                .redirectErrorAlsoTo(new LogOutputStream() {
                    @Override
                    protected void processLine(String line) {
                        outputConsumer.accept(line);
                    }
                })
                .redirectInput(in)
                .start();
        process = startedProcess.getProcess();
        Future<ProcessResult> future = startedProcess.getFuture();

        // listenInPoolThread waits on the plain Future from its own thread, so that a callback can
        // be attached to it.
        ListenableFuture<ProcessResult> listenableFuture = JdkFutureAdapters.listenInPoolThread(future);
        // A single daemon thread named arthas-process-N runs the callback, so the thread does not
        // keep the JVM alive.
        ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(1,
                new BasicThreadFactory.Builder().namingPattern("arthas-process-%d").daemon(true).build());
        ListeningScheduledExecutorService service = MoreExecutors.listeningDecorator(executorService);
        Futures.addCallback(listenableFuture, new FutureCallback<ProcessResult>() {
            @Override
            public void onSuccess(@Nullable ProcessResult result) {
                // A null result is reported as exit code 0, and any failure of the future is
                // reported as -1.
                if (result != null) {
                    exitCodeConsumer.accept(result.getExitValue());
                } else {
                    exitCodeConsumer.accept(0);
                }
            }

            @Override
            public void onFailure(@NotNull Throwable t) {
                exitCodeConsumer.accept(-1);
            }
        }, service);
    }

    @Override
    public OutputStream getOutputStream() {
        // Writes go into the pipe, not directly to the child's raw standard input stream.
        return pipedOut;
    }

    @Override
    public InputStream getInputStream() {
        return process.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return process.getErrorStream();
    }

    @Override
    public int waitFor() throws InterruptedException {
        return process.waitFor();
    }

    @Override
    public int exitValue() {
        return process.exitValue();
    }

    @Override
    public void destroy() {
        process.destroy();
    }
}
