/*
 * Console-backed process handler that the plugin's utilities write log-style output into, with no
 * real OS process behind it. Output goes through an ANSI decoder before reaching the console, and
 * once the handler is terminating or terminated it goes to the log4j logger instead. A
 * process-wide priority chosen from the debug setting decides which levels are shown. The project
 * constructor can also attach a listener that forwards output to SLS.
 */
package com.tordenix.intellij.runner;

import com.tordenix.commons.log.ILog;
import com.tordenix.commons.log.Indicator;
import com.tordenix.commons.log.Level;
import com.tordenix.commons.log.Priority;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.sls.SlsModel;
import com.tordenix.intellij.service.sls.SlsProcessListener;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.SlsUtils;
import com.intellij.execution.process.AnsiEscapeDecoder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 此类为Run控制台的输出打印功能支持，支持log输出分级
 * 用于util和service调用
 * 管理输出流开启、关闭，以及日志上报
 *
 */
public class RunProcessHandler extends ProcessHandler implements ILog, AnsiEscapeDecoder.ColoredTextAcceptor, Indicator {
    private static Logger logger = LogManager.getLogger(RunProcessHandler.class);
    private static final String PROCESS_TERMINATED = "The process has been terminated";

    private Level level;

    private AnsiEscapeDecoder decoder = new AnsiEscapeDecoder();

    public RunProcessHandler(Project project) {
        this();
        SlsModel slsModel = SlsUtils.getSlsModel();
        // Output is forwarded to SLS only when SLS is enabled, deploy logging is on and a project
        // is given, while the statistic below is sent whenever SLS is enabled.
        boolean logToSls = (slsModel != null && slsModel.isEnabled() && slsModel.isDeployEnabled()
                && project != null);
        if (slsModel != null && slsModel.isEnabled()) {
            PluginUtils.stat(EventTypeEnum.Upload_Deploy_Log);
        }
        if (logToSls) {
            this.addProcessListener(new SlsProcessListener(slsModel, project.getName(), this));
        }
    }

    public RunProcessHandler() {
        // The priority is shared across all instances and set only once, to 1 in debug mode and 2
        // otherwise. Later instances reuse it even if the debug setting has changed.
        if (Priority.getPriotity() == -1) {
            boolean debugMode = ServiceManager.getService(RegionStore.class).getModel().isDebug();
            if (debugMode) {
                Priority.setPriotity(1);
            } else {
                Priority.setPriotity(2);
            }
        }
        level = new Level(Priority.getPriotity());
    }

    @Override
    public void notifyProcessDetached() {
        super.notifyProcessDetached();
    }

    @Override
    public void notifyTextAvailable(@NotNull String text, @NotNull Key key) {
        // The decoder splits ANSI escape sequences into colored chunks and hands each to
        // `coloredTextAvailable`.
        decoder.escapeText(text, key, this);
    }

    private void printMessage(String message, Key key) {
        // After termination the console no longer takes output, so messages are kept in the IDE
        // log instead.
        if (this.isProcessTerminating() || this.isProcessTerminated()) {
            logger.warn(message);
        } else {
            notifyTextAvailable(message, key);
        }
    }

    public void printInfo(String message) {
        printMessage(String.format("[INFO] %s\n", message), ProcessOutputTypes.STDOUT);
    }

    public void printError(String message) {
        printMessage(String.format("[ERROR] %s\n", message), ProcessOutputTypes.STDERR);
    }

    public void printDebug(String message) {
        printMessage(String.format("[DEBUG] %s\n", message), ProcessOutputTypes.STDOUT);
    }

    /**
     * Prints only the given exception's own trace, without its causes, as a single message.
     */
    public void printException(Exception e) {
        StringBuffer message = new StringBuffer();
        message.append(String.format("[ERROR] %s\n", e.getMessage()));
        for (StackTraceElement element : e.getStackTrace()) {
            message.append("\tat " + element + "\n");
        }
        printMessage(message.toString(), ProcessOutputTypes.STDERR);
    }

    public void println() {
        printMessage("\n", ProcessOutputTypes.STDOUT);
    }

    @Override
    public void notifyProcessTerminated(int exitCode) {
        super.notifyProcessTerminated(exitCode);
    }

    protected void destroyProcessImpl() {
        notifyProcessDetached();
    }

    protected void detachProcessImpl() {
        notifyProcessDetached();
    }

    public boolean detachIsDefault() {
        return false;
    }

    /**
     * Ends the run with exit code 0, which the combined handler reports as success when every
     * child does the same.
     */
    public void notifyComplete() {
        //end the progress
        notifyProcessTerminated(0);
    }

    @Nullable
    @Override
    public OutputStream getProcessInput() {
        return null;
    }

    @Override
    public void print(String message) {
        if (Level.INFO.isGreaterOrEqual(level)) {
            printMessage(message, ProcessOutputTypes.STDOUT);
        }
    }

    @Override
    public void info(String msg) {
        if (Level.INFO.isGreaterOrEqual(level)) {
            printInfo(msg);
        }
    }

    @Override
    public void debug(String msg) {
        if (Level.DEBUG.isGreaterOrEqual(level)) {
            printDebug(msg);
        }
    }

    @Override
    public void warn(String msg) {
        // Warnings are printed to STDERR with the `[ERROR]` prefix, since they reuse `printError`.
        if (Level.WARN.isGreaterOrEqual(level)) {
            printError(msg);
        }
    }

    @Override
    public void error(String msg) {
        if (Level.ERROR.isGreaterOrEqual(level)) {
            printError(msg);
        }
    }

    @Override
    public void error(Exception e) {
        if (Level.ERROR.isGreaterOrEqual(level)) {
            printExceptionInner(e);
            Throwable ex = e;
            // Walks the cause chain with `ex` one step behind `temp`, so the loop stops when a
            // cause is null or a throwable is its own cause. For e caused by A, which has no
            // cause, it prints e and then A.
            for (Throwable temp = e.getCause(); temp != null && temp != ex; ex = ex.getCause(), temp = temp.getCause()) {
                printExceptionInner((Exception) temp);
            }
        }
    }

    private void printExceptionInner(Exception e) {
        printError(e.toString());
        Arrays.stream(e.getStackTrace()).forEach(s -> {
            printError("      " + s.toString());
        });
    }

    @Override
    public void coloredTextAvailable(@NotNull String s, @NotNull Key key) {
        // Calls the superclass directly because calling this class's `notifyTextAvailable` would
        // send the chunk back through the decoder.
        super.notifyTextAvailable(s, key);
    }

    @Override
    public boolean isCancelled() {
        // Cancellation reported through `Indicator` is the same as the process being terminated.
        return isProcessTerminated();
    }

    @Nullable
    public String getCustomDisplaySuffix() {
        // Returns null here, so the tab renaming in `AbstractRunProfileState` and
        // `ListExecutionResult` leaves tab names unchanged for this class.
        return null;
    }

}
