package com.tordenix.intellij.cosy.tool.excutor;

import com.tordenix.intellij.cosy.tool.listener.RunInTerminalModelListener;
import com.tordenix.intellij.cosy.util.TerminalUtils;
import com.tordenix.intellij.cosy.util.ThreadUtil;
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

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;

/**
 * 终端命令执行器
 * 核心功能：检测命令执行完成状态，也支持后台执行
 */
public class TerminalCommandExecutor {
    private final static Logger log = Logger.getInstance(TerminalCommandExecutor.class);
    private static final String CTRL_C = "\u0003";
    @Getter
    private final CompletableFuture<Void> terminalStarted=new CompletableFuture<>();
    @EqualsAndHashCode
    @ToString
    public static class CommandResult {
        @Getter
        @Setter
        private String output;
        @Getter
        @Setter
        private long executionTimeMs;
        @Setter
        @Getter
        private boolean operateRunBackground;
        @Setter
        @Getter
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
    static final int BACKGROUND_RETURN_TIME = 10000;
    
    static final int TERMINAL_READ_TIME_TIMEOUT=180000;
    private final ShellTerminalWidget widget;

    private AtomicBoolean operateRunBackground = new AtomicBoolean(false);
    private AtomicBoolean operateCancel = new AtomicBoolean(false);
    private AtomicBoolean commandExecuteFinished = new AtomicBoolean(false);

    public TerminalCommandExecutor(ShellTerminalWidget widget) {
        this.widget = widget;
    }

    /**
     * 执行 shell 命令
     */
    public CompletableFuture<CommandResult> executeCommand(String toolCallId, String command, boolean background,
            boolean clear) {
        RunInTerminalModelListener listener = new RunInTerminalModelListener(widget, command,
                () -> commandExecuteFinished.set(true));
        return terminalStarted.thenCompose(v->CompletableFuture.supplyAsync(() -> {
            try {
                // 获取终端连接器
                TtyConnector connector = widget.getTtyConnector();
                if (connector == null) {
                    throw new IllegalStateException("TtyConnector is null after terminal started");
                }
                if (!background) {
                    widget.getTerminalTextBuffer().addModelListener(listener);
                }
                if (clear) {
                    String enterCode = new String(widget.getTerminalStarter().getCode(KeyEvent.VK_ENTER, 0),
                            StandardCharsets.UTF_8);
                    // 尝试清除输入行
                    if(SystemInfo.isWindows){
                        // windows需要特殊处理
                        boolean hasRunningCommands=widget.hasRunningCommands();
                        log.info("hasRunningCommands=" + hasRunningCommands);
                        if(hasRunningCommands){
                            // 如果当前已经在运行命令，那就强制关闭然后执行新的命令
                            widget.executeCommand(getExitCommand());
                            ThreadUtil.sleep(1000);
                            widget.executeCommand(command);
                        }else{
                            widget.executeCommand(command);
                        }
                    }else {
                        widget.executeCommand(getExitCommand()+enterCode+command);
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
                } catch (Exception ex) {
                    log.warn("removeModelListener error", ex);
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

    /**
     * 等待命令执行完成
     */
    private TerminalCommandExecutor.CommandResult waitForCommandCompletion(boolean background) {
        long startTime = System.currentTimeMillis();
        String lastOutput = "";
        int readOutputTimeout = background ? BACKGROUND_RETURN_TIME : TERMINAL_READ_TIME_TIMEOUT;
        // 监控终端状态
        while (true) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            if (elapsedTime > readOutputTimeout) {
                log.warn("TerminalCommandExecutor Command execution timed out, readOutputTimeout=" + readOutputTimeout);
                break;
            }
            if (operateRunBackground.get()) {
                return captureResult(startTime);
            }
            if (operateCancel.get()) {
                //发送 Ctrl+C 中断信号
                TtyConnector connector = widget.getTtyConnector();
                if (connector != null) {
                    try {
                        ApplicationManager.getApplication().invokeLater(() -> {
                            try {
                                widget.executeCommand(getExitCommand());
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        });
                    }catch (RuntimeException e){
                        log.warn("Error send exit command",e);
                    }
                }
                return captureResult(startTime);
            }
            //检查是否有运行中的命令
            try {
                if (!widget.hasRunningCommands()||commandExecuteFinished.get()) {
                    if (StringUtils.isBlank(lastOutput)) {
                        ThreadUtil.sleep(500);
                        CommandResult commandResult = captureResult(startTime);
                        lastOutput = commandResult.getOutput();
                    } else {
                        // 两次结果一致返回，否则更新
                        CommandResult commandResult = captureResult(startTime);
                        if (lastOutput.equals(commandResult.getOutput())) {
                            // 没有新输出了，返回真正结果
                            return commandResult;
                        }else {
                            log.debug("TerminalCommandExecutor lastOutput not equal output");
                            lastOutput = commandResult.getOutput();
                        }
                    }
                }
            } catch (IllegalStateException e) {
                // 某些异常表示命令已完成或出错
                log.warn("TerminalCommandExecutor Error checking running commands", e);
                if (widget.getTtyConnector() == null) {
                    break;
                }
            }
            ThreadUtil.sleep( 100);
        }
        return captureResult(startTime);
    }

    private TerminalCommandExecutor.CommandResult captureResult(long startTime) {
        String output = TerminalUtils.getText(widget);
        long duration = System.currentTimeMillis() - startTime;
        boolean operateRunBackground = this.operateRunBackground.get();
        boolean operateCancel = this.operateCancel.get();
        return new CommandResult(output, duration, operateRunBackground, operateCancel);
    }
}
