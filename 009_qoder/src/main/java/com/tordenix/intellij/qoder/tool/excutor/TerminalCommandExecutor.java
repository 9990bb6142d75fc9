package com.tordenix.intellij.qoder.tool.excutor;

import com.tordenix.intellij.qoder.tool.listener.RunInTerminalModelListener;
import com.tordenix.intellij.cosy.util.TerminalUtils;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.jediterm.terminal.TtyConnector;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;

public class TerminalCommandExecutor {

    private static final Logger log = Logger.getInstance(TerminalCommandExecutor.class);


    private static final String CTRL_C = "\u0003"; // ASCII

    // 当在后台运行时，读取结果时间
    static final int BACKGROUND_RETURN_TIME = 10000; // 10s
    // 当在前台运行时，最长有效读取时间
    static final int TERMINAL_READ_TIME_TIMEOUT = 180000; // 3min

    private final ShellTerminalWidget widget;
    @Getter
    private final CompletableFuture<Void> terminalStarted = new CompletableFuture<>();

    private AtomicBoolean operateRunBackground = new AtomicBoolean(false);
    private AtomicBoolean operateCancel = new AtomicBoolean(false);
    private AtomicBoolean commandExecuteFinished = new AtomicBoolean(false);


    public TerminalCommandExecutor(ShellTerminalWidget widget) {
        this.widget = widget;
    }

    public CompletableFuture<CommandResult> executeCommand(String toolCallId, String command, boolean background, boolean clear) {
        RunInTerminalModelListener listener = new RunInTerminalModelListener(widget, command, () -> {
            commandExecuteFinished.set(true);
        });

        return terminalStarted.thenCompose(v -> CompletableFuture.supplyAsync(() -> {
            try {
                TtyConnector ttyConnector = widget.getTtyConnector();
                if (ttyConnector == null) {
                    throw new IllegalStateException("TtyConnector is null after terminal started");
                }
                if (!background) {
                    // 后台运行 不需要读取结果
                    widget.getTerminalTextBuffer().addModelListener(listener);
                }

                if (clear) {
                    String enterCode = new String(widget.getTerminalStarter().getCode(KeyEvent.VK_ENTER, 0), StandardCharsets.UTF_8);

                    if (SystemInfo.isWindows) {
                        boolean hasRunningCommands = widget.hasRunningCommands();
                        log.info("hasRunningCommands=" + hasRunningCommands);
                        if (hasRunningCommands) {
                            widget.executeCommand(getExitCommand());
                            ThreadUtil.sleep(1000L);
                            widget.executeCommand(command);
                        } else {
                            widget.executeCommand(command);
                        }
                    } else {
                        widget.executeCommand(getExitCommand() + enterCode + command);
                    }
                } else {
                    widget.executeCommand(command);
                }
                TerminalUtils.addTerminalCommandExecutor(toolCallId, this);
                return waitForCommandCompletion(background);
            } catch (Exception e) {
                throw new CompletionException(e);
            } finally {
                try {
                    widget.getTerminalTextBuffer().removeModelListener(listener);
                } catch (Exception e) {
                    log.warn("removeModelListener error", e);
                }
            }
        }));
    }

    public void runInBackground() {
        operateRunBackground.set(true);
    }

    public void cancel() {
        operateCancel.set(true);
    }


    private String getExitCommand() {
        return CTRL_C;
    }



    private CommandResult waitForCommandCompletion(boolean background) {
        long startTime = System.currentTimeMillis();

        String lastOutput = "";
        int readOutputTimeout = background ? BACKGROUND_RETURN_TIME : TERMINAL_READ_TIME_TIMEOUT;
        while (true) {
            if (System.currentTimeMillis() - startTime > readOutputTimeout) {
                // 超时结束读取
                log.warn("TerminalCommandExecutor Command execution timed out, readOutputTimeout=" + readOutputTimeout);
                break;
            }

            if (operateRunBackground.get()) {
                return captureResult(startTime);
            }

            if (operateCancel.get()) {
                TtyConnector ttyConnector = widget.getTtyConnector();
                if (ttyConnector != null) {
                    try {
                        ApplicationManager.getApplication().invokeLater(() -> {
                            try {
                                widget.executeCommand(getExitCommand());
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    } catch (RuntimeException ex) {
                        log.warn("Error send exit command", ex);
                    }
                }
                return captureResult(startTime);
            }

            try {
                if (!widget.hasRunningCommands() || commandExecuteFinished.get()) {
                    if (StringUtils.isBlank(lastOutput)) {
                        // 等待终端输出后再读取
                        ThreadUtil.sleep(500L);
                        CommandResult commandResult = captureResult(startTime);
                        lastOutput = commandResult.getOutput();
                    } else {
                        CommandResult commandResult = captureResult(startTime);

                        if (lastOutput.equals(commandResult.getOutput())) {
                            return commandResult;
                        } else {
                            log.debug("TerminalCommandExecutor lastOutput not equal output");
                            lastOutput = commandResult.getOutput();
                        }
                    }
                }
            } catch (IllegalStateException e) {
                log.warn("TerminalCommandExecutor Error checking running commands", e);
                if (widget.getTtyConnector() == null) {
                    break;
                }
            }
            // 间隔读取
            ThreadUtil.sleep(100L);
        }

        return captureResult(startTime);

    }


    private CommandResult captureResult(long startTime) {
        String output = TerminalUtils.getText(widget);

        long duration = System.currentTimeMillis() - startTime;

        boolean operateRunBackgroundValue = this.operateRunBackground.get();
        boolean operateCancelValue = this.operateCancel.get();

        return new CommandResult(output, duration, operateRunBackgroundValue, operateCancelValue);
    }


    @Data
    @EqualsAndHashCode
    public static class CommandResult {
        private String output;
        private long executionTimeMs;
        private boolean operateRunBackground;
        private boolean operateCancel;

        public CommandResult(String output, long executionTimeMs, boolean operateRunBackground, boolean operateCancel) {
            this.output = output;
            this.executionTimeMs = executionTimeMs;
            this.operateRunBackground = operateRunBackground;
            this.operateCancel = operateCancel;
        }


        public CommandResult(String output, long executionTimeMs) {
            this.output = output;
            this.executionTimeMs = executionTimeMs;
        }

    }

}
