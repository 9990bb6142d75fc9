/*
 * Process wrapper that starts a command line through zt-exec and sends every stdout and stderr
 * line to one consumer, while writes to its output stream reach the child's stdin through a pipe.
 * When the run completes, the exit code goes to a second consumer on a daemon callback thread. The
 * other Process methods delegate to the underlying process.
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
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.zeroturnaround.exec.ProcessExecutor;
import org.zeroturnaround.exec.ProcessResult;
import org.zeroturnaround.exec.StartedProcess;
import org.zeroturnaround.exec.stream.LogOutputStream;

public class ArthasProcess extends Process{
    private Process process;
    /**
     * Writing end of the pipe whose reading end is the child's redirected stdin; a
     * PipedInputStream made with no size holds 1024 bytes, so a writer blocks once that much is
     * unread.
     */
    private OutputStream pipedOut;
    public ArthasProcess(String initCommand, Consumer<String> outputConsumer, Consumer<Integer> exitCodeConsumer) throws Exception {
        PipedInputStream in = new PipedInputStream();
        pipedOut = new PipedOutputStream(in);
        // The command is split on single spaces with no quote handling, so "java -jar a.jar" gives
        // three arguments and a quoted path containing a space would be split.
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
        this.process = startedProcess.getProcess();
        Future<ProcessResult> future = startedProcess.getFuture();

        // The plain future has no completion hook, so the adapter waits on it in a pool thread and
        // then fires the listeners.
        ListenableFuture<ProcessResult> listenableFuture = JdkFutureAdapters.listenInPoolThread(future);

        ScheduledExecutorService ex=new ScheduledThreadPoolExecutor(1, new BasicThreadFactory.Builder().namingPattern("arthas-process-%d").daemon(true).build());

        ListeningScheduledExecutorService service= MoreExecutors.listeningDecorator(ex);
        Futures.addCallback(listenableFuture ,new FutureCallback<ProcessResult>() {
            @Override
            public void onSuccess(@Nullable ProcessResult result) {
                // A null result reports exit code 0; a future that ends in an exception reports
                // -1.
                if (result != null) {
                    exitCodeConsumer.accept(result.getExitValue());
                }
                else {
                    exitCodeConsumer.accept(0);
                }
            }
            @Override
            public void onFailure(@NotNull Throwable t) {
                exitCodeConsumer.accept(-1);
            }
        } , service);

    }

    /**
     * Returns the pipe's writing end rather than the child's own stdin, since stdin was redirected
     * to the pipe.
     */
    @Override
    public OutputStream getOutputStream() {
        return pipedOut;
    }

    @Override
    public InputStream getInputStream() {
        return this.process.getInputStream();
    }

    @Override
    public InputStream getErrorStream() {
        return this.process.getErrorStream();
    }

    @Override
    public int waitFor() throws InterruptedException {
        return this.process.waitFor();
    }

    @Override
    public int exitValue() {
        return this.process.exitValue();
    }

    @Override
    public void destroy() {
        this.process.destroy();
    }
}
