/*
 * Runs a shell command requested by a tool call in an IDE terminal tab, then polls that tab until
 * the output settles, a background wait elapses, or 240 seconds pass. runTerminal either reuses an
 * idle tab whose name carries the handler's prefix or opens a new tab in the project base
 * directory. It records the chosen widget's hash code, or "ERROR", under the tool call id through
 * TerminalUtils, and handle polls that registry to locate the widget. Terminal work runs inside
 * invokeAndWait, while handle itself blocks its thread with sleeps.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.cosy.util.TerminalUtils;
import com.tordenix.intellij.qoder.util.ThreadUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.jediterm.terminal.ProcessTtyConnector;
import com.jediterm.terminal.TtyConnector;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalUtil;
import org.jetbrains.plugins.terminal.TerminalView;
import org.jetbrains.plugins.terminal.arrangement.TerminalWorkingDirectoryManager;

/**
 * Tool handler that executes a terminal command and returns the captured terminal text, together
 * with the start time and elapsed milliseconds.
 */
public class RunTerminalToolHandler extends ToolHandler {

    private static final Logger log = Logger.getInstance(RunTerminalToolHandler.class);

    /**
     * Tab title prefix chosen by a config flag; getSuitableProcess only reuses tabs whose display
     * name starts with it.
     */
    private static final String TERMINAL_NAME = CosyConfig.isQoderEnabled() ? "QoderTerminal" : "LingmaTerminal";

    // 后台模式的执行时间
    static final int BACKGROUND_RETURN_TIME = 10 * 1000;

    /**
     * Text seen on the previous poll, kept on the instance rather than per call, so it carries
     * over between handle invocations on the same handler.
     */
    private String lastOutput = "";

    /**
     * Fails early when params or the command is missing or blank, otherwise starts the command and
     * polls every 300 ms; a null widget hash means the terminal is not registered yet, and "ERROR"
     * ends the call with a failure.
     */
    @Override
    public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
        Map<String, Object> params = request.getParameters();
        if (params == null) {
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "params is null");
        }

        if (params.get("command") == null) {
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "command is null");
        }

        String command = (String) params.get("command");
        if (StringUtils.isBlank(command)) {
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "command is blank");
        }

        // 执行命令
        runTerminal(project, request.getToolCallId(), (String) params.get("command"));
        // Poll counter used only in debug log messages.
        int i = 0;
        // 后台模式
        boolean background = getBooleanParamValue(request, "isBackground");
        // Background mode and the 240 second overall limit are both measured from this timestamp,
        // taken after runTerminal has returned.
        long startTime = System.currentTimeMillis();
        while ((System.currentTimeMillis() - startTime) < (240 * 1000)) {
            i++;
            // 休息300ms
            ThreadUtil.sleep(300);
            // 可能是执行有点慢
            if (TerminalUtils.getWidgetHashCode(request.getToolCallId()) == null) {
                log.debug("ToolInvokeProcessor terminal not started,i=" + i);
                continue;
            }

            // 执行失败
            if ("ERROR".equals(TerminalUtils.getWidgetHashCode(request.getToolCallId()))) {
                log.warn("ToolInvokeProcessor terminal start error,i=" + i);
                return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "terminal start error");
            }

            String terminalId = TerminalUtils.getWidgetHashCode(request.getToolCallId());
            ShellTerminalWidget widget = TerminalUtils.getWidget(terminalId);
            // 后台模式，如果运行超过10s，直接返回结果
            if (background) {
                // In background mode the command's state is never checked; the call simply waits
                // until more than 10000 ms have passed and returns whatever text the terminal
                // shows then, even if that map is empty.
                if ((System.currentTimeMillis() - startTime) > BACKGROUND_RETURN_TIME) {
                    Map<String, Object> result = getTerminalText(terminalId, widget);
                    return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), result, startTime,
                            System.currentTimeMillis() - startTime);
                } else {
                    continue;
                }
            }

            // In foreground mode, the loop keeps polling until the widget has a connector backed
            // by a process and that process reports no running commands.
            if (widget.getTtyConnector() == null) {
                log.debug("ToolInvokeProcessor ttyConnector is null,i=" + i);
                continue;
            }

            ProcessTtyConnector processTtyConnector = ShellTerminalWidget.getProcessTtyConnector(widget.getTtyConnector());
            if (processTtyConnector == null) {
                log.debug("ToolInvokeProcessor processTtyConnector is null,i=" + i);
                continue;
            }

            boolean running = TerminalUtil.hasRunningCommands(processTtyConnector);
            if (running) {
                log.debug("ToolInvokeProcessor terminal has Running commands,i=" + i);
                continue;
            }

            // An empty map means the terminal text was blank, so there is nothing to compare yet.
            Map<String, Object> result = getTerminalText(terminalId, widget);
            if (MapUtils.isEmpty(result)) {
                continue;
            }

            // Output counts as settled when two consecutive polls read identical content. For
            // example, polls at 300 ms and 600 ms returning the same text finish at the second
            // poll. If lastOutput still holds text from an earlier call that matches, the first
            // poll can return at once.
            if (StringUtils.isBlank(lastOutput)) {
                lastOutput = (String) result.get("content");
            } else {
                if (lastOutput.equals(result.get("content"))) {
                    log.debug("ToolInvokeProcessor terminal result=" + JSONObject.toJSONString(result) + " & i=" + i);
                    return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), result, startTime,
                            System.currentTimeMillis() - startTime);
                } else {
                    lastOutput = (String) result.get("content");
                    log.debug("ToolInvokeProcessor terminal text is not same, i=" + i);
                }
            }
        }

        // Reached after 240000 ms without settled output, or without the terminal ever
        // registering.
        return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "toolInvoke timeout");
    }

    /**
     * Reads the widget's text on the UI thread via invokeAndWait and returns a map with terminalId
     * and content, or an empty map when the text is blank.
     */
    public Map<String, Object> getTerminalText(String terminalId, ShellTerminalWidget widget) {
        Map<String, Object> result = new HashMap<>();

        ApplicationManager.getApplication().invokeAndWait(() -> {
            // 获取终端内容
            String text = TerminalUtils.getText(widget);
            if (StringUtils.isBlank(text)) {
                return;
            }
            result.put("terminalId", terminalId);
            result.put("content", text);
        });

        return result;
    }

    /**
     * Chooses or creates a terminal tab, sends the command, and publishes the widget under
     * toolCallId; every path ends by storing either a hash code or "ERROR", which handle relies on
     * to stop waiting or fail.
     */
    private void runTerminal(Project project, String toolCallId, String command) {
        // 执行命令
        ApplicationManager.getApplication().invokeAndWait(() -> {
            try {
                // Without the Terminal tool window no widget can exist, so the marker "ERROR" is
                // stored for handle to report.
                ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Terminal");
                if (toolWindow == null) {
                    TerminalUtils.addToolCallIdWidgetHashCodeMap(toolCallId, "ERROR");
                    return;
                }

                // The project base path is both the directory a reused tab must be in and the
                // start directory of a new tab.
                String workingDirectory = project.getBasePath();

                // 找到合适的terminal
                Pair<Content, ShellTerminalWidget> pair = getSuitableProcess(toolWindow, workingDirectory);
                // 存在没有执行命令的terminal
                if (pair != null) {
                    log.debug("runTerminal exist suitable process");
                    toolWindow.activate(null);
                    // 选中该tab
                    toolWindow.getContentManager().setSelectedContent(pair.getFirst());
                    // The reused tab is cleared before the command is sent, and there is a 100 ms
                    // pause before the command itself, so the text later read back starts from
                    // this command.
                    pair.getSecond().executeCommand("clear;");
                    ThreadUtil.sleep(100L);
                    pair.getSecond().executeCommand(command);
                    // The hash code string is the key handle uses to fetch this widget from
                    // TerminalUtils, so the widget is registered right after it.
                    TerminalUtils.addToolCallIdWidgetHashCodeMap(toolCallId, "" + pair.getSecond().hashCode());
                    TerminalUtils.addWidget(pair.getSecond());
                    return;
                }

                TerminalView terminalView = TerminalView.getInstance(project);
                // 创建一个新的tab加载命令
                ShellTerminalWidget shellTerminalWidget = terminalView.createLocalShellWidget(workingDirectory, TERMINAL_NAME);

                TtyConnector ttyConnector = shellTerminalWidget.getTtyConnector();
                if (ttyConnector != null) {
                    log.debug("ToolInvokeProcessor runTerminal ttyConnector not null,before");
                }
                shellTerminalWidget.executeCommand(command);
                ttyConnector = shellTerminalWidget.getTtyConnector();
                if (ttyConnector != null) {
                    log.debug("ToolInvokeProcessor runTerminal ttyConnector not null after");
                }
                shellTerminalWidget.hasRunningCommands();
                TerminalUtils.addToolCallIdWidgetHashCodeMap(toolCallId, "" + shellTerminalWidget.hashCode());
                TerminalUtils.addWidget(shellTerminalWidget);

            } catch (Exception e) {
                log.warn("ToolInvokeProcessor runTerminal errorMessage=" + e.getMessage());
                log.warn(ExceptionUtils.getStackTrace(e));
                // Any exception while opening or driving the terminal is logged and mapped to
                // "ERROR", so handle fails quickly instead of waiting for the full timeout.
                TerminalUtils.addToolCallIdWidgetHashCodeMap(toolCallId, "ERROR");
            }
        });
    }

    /**
     * 根据工作目录找到符合条件且空闲的terminal
     */
    public static Pair<Content, ShellTerminalWidget> getSuitableProcess(ToolWindow toolWindow, String workingDirectory) {
        // Scans existing tabs in order and returns the first one that passes every check, or null.
        ContentManager contentManager = toolWindow.getContentManager();
        // 关注已经创建的tab
        Content[] contents = contentManager.getContents();
        for (Content content : contents) {
            // Tabs not named with the prefix are ignored, so terminals opened by the user are
            // never reused.
            String name = content.getDisplayName();
            // 关注名字合适的tab
            if (name.startsWith(TERMINAL_NAME)) {
                JBTerminalWidget jbTerminalWidget = TerminalView.getWidgetByContent(content);
                // jbTerminalWidget不是ShellTerminalWidget
                if (!(jbTerminalWidget instanceof ShellTerminalWidget)) {
                    log.debug("ToolInvokeProcessor getSuitableProcess jbTerminalWidget is not ShellTerminalWidget");
                    continue;
                }
                ShellTerminalWidget shellTerminalWidget = (ShellTerminalWidget) jbTerminalWidget;
                // 输入命令的状态不为空
                if (!shellTerminalWidget.getTypedShellCommand().isEmpty()) {
                    log.debug("ToolInvokeProcessor getSuitableProcess getTypedShellCommand is not empty");
                    continue;
                }
                ProcessTtyConnector processTtyConnector = ShellTerminalWidget.getProcessTtyConnector(jbTerminalWidget.getTtyConnector());
                if (processTtyConnector == null) {
                    log.debug("ToolInvokeProcessor getSuitableProcess processTtyConnector is null");
                    continue;
                }
                // 是否有正在运行的命令
                boolean running = TerminalUtil.hasRunningCommands(processTtyConnector);
                if (running) {
                    log.debug("ToolInvokeProcessor getSuitableProcess has running command");
                    continue;
                }
                // 工作目录一致
                String currentWorkingDirectory = TerminalWorkingDirectoryManager.getWorkingDirectory(jbTerminalWidget, "");
                // The working directory is read with "" as the fallback, and the tab is reused
                // only when its path equals the project base path.
                if (FileUtil.pathsEqual(workingDirectory, currentWorkingDirectory)) {
                    return new Pair<>(content, shellTerminalWidget);
                }
                log.debug("ToolInvokeProcessor getSuitableProcess working directory not same");
            }
        }
        // Null tells runTerminal to create a new tab.
        return null;
    }
}
