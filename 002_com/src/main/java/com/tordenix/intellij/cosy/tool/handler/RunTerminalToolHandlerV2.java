/*
 * Runs a tool-requested shell command in the IDE's built-in Terminal tool window and reports its
 * output back as a tool response. handle validates the parameters, then returns early with a
 * success response carrying a negative exitCode and a localized hint when the terminal plugin is
 * missing or disabled, or when a new terminal UI type is active. Otherwise executeTerminalCommand
 * picks or creates a shell widget on the event dispatch thread and registers it in TerminalUtils
 * under the toolCallId. Off that thread, it then drives a TerminalCommandExecutor and blocks for
 * its result. getSuitableProcess and isTerminalContentSuitable decide which existing tab may be
 * reused, and createCommandExecutionListener signals when a newly created shell is ready.
 */
package com.tordenix.intellij.cosy.tool.handler;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;
import com.tordenix.intellij.qoder.tool.excutor.TerminalCommandExecutor;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.tool.ToolRunInTerminalOpenTerminalNotifier;
import com.tordenix.intellij.qoder.util.ReflectUtil;
import com.tordenix.intellij.cosy.util.TerminalUtils;
import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.terminal.JBTerminalPanel;
import com.intellij.terminal.JBTerminalWidget;
import com.intellij.terminal.JBTerminalWidgetListener;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import com.jediterm.terminal.ProcessTtyConnector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.plugins.terminal.ShellTerminalWidget;
import org.jetbrains.plugins.terminal.TerminalUtil;
import org.jetbrains.plugins.terminal.TerminalView;
import org.jetbrains.plugins.terminal.arrangement.TerminalWorkingDirectoryManager;

/**
 * 在集成终端运行命令处理器
 *
 */
public class RunTerminalToolHandlerV2 extends ToolHandler {

    /**
     * Tab title given to shells created here. Only tabs whose display name starts with it are
     * candidates for reuse, and the started listener renames a new tab back to it if its title
     * differs.
     */
    private static final String TERMINAL_NAME = CosyConfig.isQoderEnabled() ? "QoderTerminal" : "LingmaTerminal";

    private static final Logger log = Logger.getInstance(RunTerminalToolHandlerV2.class);

    /**
     * exitCode put into the result only when the executor reports the command as cancelled.
     */
    private static final int TERMINAL_EXIST_CODE = 130;

    /**
     * exitCode returned without running anything when either new terminal UI type is detected; the
     * two types share it and differ only in the message text.
     */
    private static final int TERMINAL_NEW_UI_EXIST_CODE = -1;

    /**
     * -2 means the terminal plugin is not installed and -3 that it is installed but disabled; both
     * cases send the same hint message.
     */
    private static final int TERMINAL_INSTALL_TERMINAL_PLUGIN_EXIST_CODE = -2;

    private static final int TERMINAL_ENABLE_TERMINAL_PLUGIN_EXIST_CODE = -3;

    /**
     * Missing parameters, a missing command or a blank command give a failed response. The plugin
     * and UI checks give a success response with an exitCode and a readable hint, so nothing is
     * run in those cases. The result is the first response from executeTerminalCommand, or null
     * when that list comes back empty.
     */
    @Override
    public ToolInvokeResponse handle(Project project, ToolInvokeRequest request) {
        log.debug("RunTerminalToolHandlerV2 handle run_terminal start, toolCallId=" + request.getToolCallId());
        Map<String, Object> params = request.getParameters();
        if (params == null) {
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "params is null");
        }
        if (params.get("command") == null) {
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "command is null");
        }
        // A command value that is not a String throws ClassCastException out of handle, since only
        // the null and blank cases are caught above.
        String command = (String) params.get("command");
        if (StringUtils.isBlank(command)) {
            return ToolInvokeResponse.failed(request.getToolCallId(), request.getName(), "command is blank");
        }
        // Checked before any terminal API is used below; a null descriptor means the plugin is not
        // installed at all.
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(PluginId.getId("org.jetbrains.plugins.terminal"));
        if (plugin == null) {
            Map<String, Object> results = new HashMap<>();
            results.put("exitCode", TERMINAL_INSTALL_TERMINAL_PLUGIN_EXIST_CODE);
            results.put("content", CosyBundle.messageWithChatLanguage("tool.run.terminal.text.need.install.or.enable.terminal.plugin"));
            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), results);
        } else if (!plugin.isEnabled()) {
            Map<String, Object> results = new HashMap<>();
            results.put("exitCode", TERMINAL_ENABLE_TERMINAL_PLUGIN_EXIST_CODE);
            results.put("content", CosyBundle.messageWithChatLanguage("tool.run.terminal.text.need.install.or.enable.terminal.plugin"));
            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), results);
        }
        // Only the classic ShellTerminalWidget path below is handled, so both new UI types end the
        // call here with exitCode -1 and a type-specific message.
        String terminalType = TerminalUtils.getNewTerminalType();
        if ("terminal.new.ui".equals(terminalType)) {
            log.debug("RunTerminalToolHandlerV2 NewTerminal type=" + terminalType);
            Map<String, Object> results = new HashMap<>();
            results.put("exitCode", TERMINAL_NEW_UI_EXIST_CODE);
            results.put("content", CosyBundle.messageWithChatLanguage("tool.run.terminal.text.new.terminal.ui"));
            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), results);
        } else if ("terminal.new.ui.reworked".equals(terminalType)) {
            log.debug("RunTerminalToolHandlerV2 NewTerminal type=" + terminalType);
            Map<String, Object> results = new HashMap<>();
            results.put("exitCode", TERMINAL_NEW_UI_EXIST_CODE);
            results.put("content", CosyBundle.messageWithChatLanguage("tool.run.terminal.text.new.terminal.2025.ui"));
            return ToolInvokeResponse.success(request.getToolCallId(), request.getName(), results);
        }
        // An absent isBackground makes getBooleanParamValue return null, which Boolean.TRUE.equals
        // turns into false; a non-Boolean value would throw ClassCastException.
        boolean background = Boolean.TRUE.equals(getBooleanParamValue(request, "isBackground"));


        List<ToolInvokeResponse> responses = executeTerminalCommand(project, request.getToolCallId(), request.getName(), command, background);
        if (responses != null && !responses.isEmpty()) {
            log.debug("RunTerminalToolHandlerV2 handle run_terminal end, result=" + JSONObject.toJSONString(responses.get(0)));
            return responses.get(0);
        }
        log.warn("RunTerminalToolHandlerV2 handle run_terminal end, result is null, tooCallId=" + request.getToolCallId());
        return null;
    }

    /**
     * Blocks the calling thread twice: first while the EDT prepares the widget, then for up to 240
     * seconds while the command runs. Responses are collected in a list so the EDT lambda and the
     * completion callbacks can both report into it. A non-empty list after the EDT step means
     * setup failed, and nothing is run.
     */
    public List<ToolInvokeResponse> executeTerminalCommand(Project project,
                                                           String toolCallId,
                                                           String name,
                                                           String command,
                                                           boolean background) {


        List<ToolInvokeResponse> toolInvokeResponseList = new ArrayList<>();
        // These maps carry the chosen widget, and whether it was just created, out of the
        // invokeAndWait lambda, because the lambda cannot assign locals.
        Map<String, ShellTerminalWidget> widgetMap = new HashMap<>();
        Map<ShellTerminalWidget, Boolean> widgetNew = new HashMap<>();
        // Tool window and widget calls are UI work, so this block runs on the event dispatch
        // thread and the caller waits for it to finish.
        ApplicationManager.getApplication().invokeAndWait(() -> {
            try {
                ToolWindow toolWindow = ToolWindowManager.getInstance(project).
                        getToolWindow("Terminal");
                if (toolWindow == null) {
                    toolInvokeResponseList.add(ToolInvokeResponse.failed(toolCallId, name, "toolWindow is null"));
                    log.warn("toolWindow is null, toolCallId=" + toolCallId);
                    return;
                }
                // Visibility is read before activate because activation makes the window visible,
                // and the notification should fire only when the window was hidden beforehand.
                boolean visible = toolWindow.isVisible();
                toolWindow.activate(null);
                // A failed notification is only logged and does not stop the command from running.
                try {
                    if (!visible) {
                        ToolRunInTerminalOpenTerminalNotifier openTerminalWindowNotifier = project.getMessageBus().syncPublisher(ToolRunInTerminalOpenTerminalNotifier.
                                TOOL_RUN_IN_TERMINAL_OPEN_TERMINAL_NOTIFICATION);
                        openTerminalWindowNotifier.openTerminalWindowNotify(toolCallId);
                    }
                } catch (Exception e1) {
                    log.warn("fail to send message. " + e1.getMessage(), e1);
                }

                // The project base path is both the working directory a reused tab must have and
                // the start directory of a new shell.
                String workingDirectory = project.getBasePath();
                Pair<Content, ShellTerminalWidget> pair = getSuitableProcess(toolWindow, workingDirectory);
                // 如果存在，执行命令
                if (pair != null) {
                    log.debug("RunTerminalToolHandlerV2 runTerminal exist suitable process，contentName=" + pair.getFirst().getDisplayName() + ", toolCallId=" + toolCallId);
                    // Brings the reused tab to the front if another tab is currently selected.
                    if (!pair.getFirst().isSelected()) {
                        toolWindow.getContentManager().setSelectedContent(pair.getFirst());
                    }
                    ShellTerminalWidget widget = pair.getSecond();
                    // 清除终端缓冲区内容
                    clearTerminalBuffer(widget);
                    // The widget hash code, as a string, is what TerminalUtils.getWidgetHashCode
                    // later returns as the terminalId in the result.
                    TerminalUtils.addToolCallIdWidgetHashCodeMap(toolCallId, widget.hashCode() + "");
                    TerminalUtils.addWidget(widget);
                    widgetMap.put(toolCallId, widget);
                    widgetNew.put(widget, false);
                } else {
                    // A new shell starts in the project base path with TERMINAL_NAME as its tab
                    // title.
                    ShellTerminalWidget widget = TerminalView.getInstance(project).createLocalShellWidget(workingDirectory, TERMINAL_NAME);
                    TerminalUtils.addToolCallIdWidgetHashCodeMap(toolCallId, widget.hashCode() + "");
                    TerminalUtils.addWidget(widget);
                    widgetMap.put(toolCallId, widget);
                    widgetNew.put(widget, true);
                }

            } catch (Exception e) {
                log.warn("RunTerminalToolHandlerV2 runTerminal errorMessage=" + e.getMessage() + ", toolCallId=" + toolCallId, e);
                toolInvokeResponseList.add(ToolInvokeResponse.failed(toolCallId, name, "toolWindow is null"));
            }
        });

        if (CollectionUtils.isNotEmpty(toolInvokeResponseList)) {
            return toolInvokeResponseList;
        }

        try {
            ShellTerminalWidget widget = widgetMap.get(toolCallId);
            // The executor is built only after the EDT step has succeeded, so widgetMap holds the
            // widget for this toolCallId here.
            TerminalCommandExecutor executor = new TerminalCommandExecutor(widget);

            // clear becomes true only for a reused widget and is passed on to executeCommand.
            boolean clear = false;
            try {
                // A new shell may not have started yet, so terminalStarted is completed later by
                // the listener's onTerminalStarted. A reused shell is already running, so its
                // future is completed at once.
                if (widgetNew.get(widget)) {
                    widget.setListener(createCommandExecutionListener(executor.getTerminalStarted(), project, widget));
                } else {
                    clear = true;
                    executor.getTerminalStarted().complete(null);
                }
            } catch (Exception e) {
                toolInvokeResponseList.add(ToolInvokeResponse.failed(toolCallId, name, "init terminal error"));
                return toolInvokeResponseList;
            }

            // Success and failure each add one response to the list. exceptionally turns an
            // execution error into a failed response and completes normally, so get normally
            // throws only on interruption or timeout.
            executor.executeCommand(toolCallId, command, background, clear)
                    .thenAccept(result -> {
                        String terminalId = TerminalUtils.getWidgetHashCode(toolCallId);
                        Map<String, Object> toolCallResult = new HashMap<>();
                        toolCallResult.put("terminalId", terminalId);
                        toolCallResult.put("content", result.getOutput());
                        // The cancel and background flags are independent and each adds its key
                        // only when set; a normal finish leaves exitCode out entirely.
                        if (result.isOperateCancel()) {
                            toolCallResult.put("exitCode", TERMINAL_EXIST_CODE);
                        }
                        if (result.isOperateRunBackground()) {
                            toolCallResult.put("isBackground", true);
                        }
                        toolInvokeResponseList.add(ToolInvokeResponse.success(toolCallId, name, toolCallResult));
                    })
                    .exceptionally(throwable -> {
                        log.warn("RunTerminalToolHandlerV2 Failed to execute command, toolCallId=" + toolCallId, throwable);
                        toolInvokeResponseList.add(ToolInvokeResponse.failed(toolCallId, name, throwable.getMessage()));
                        return null;
                    }).get(240 * 1000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            log.warn("RunTerminalToolHandlerV2 runTerminal error, toolCallId=" + toolCallId, e);
            toolInvokeResponseList.add(ToolInvokeResponse.failed(toolCallId, name, "run terminal error"));
            return toolInvokeResponseList;
        } finally {
            // Runs for every return inside this try, including the timeout and the init error, so
            // the executor entry kept in TerminalUtils for this toolCallId is dropped.
            TerminalUtils.removeTerminalCommandExecutor(toolCallId);
        }

        return toolInvokeResponseList;
    }

    /**
     * Tries the selected tab first, then scans all tabs in order and returns the first one that
     * passes isTerminalContentSuitable. Only tabs whose display name starts with TERMINAL_NAME are
     * considered. null means none fits, and the caller then creates a new shell.
     */
    public static Pair<Content, ShellTerminalWidget> getSuitableProcess(ToolWindow toolWindow, String workingDirectory) {
        ContentManager contentManager = toolWindow.getContentManager();
        if (contentManager.getSelectedContent() != null) {
            Content selectedContent = contentManager.getSelectedContent();
            if (selectedContent.getDisplayName().startsWith(TERMINAL_NAME)) {
                if (isTerminalContentSuitable(selectedContent, workingDirectory)) {
                    return new Pair<>(selectedContent, (ShellTerminalWidget) TerminalView.getWidgetByContent((selectedContent)));
                }
            }
        }
        Content[] contents = contentManager.getContents();
        for (Content content : contents) {
            String name = content.getDisplayName();
            if (name.startsWith(TERMINAL_NAME)) {
                if (isTerminalContentSuitable(content, workingDirectory)) {
                    return new Pair<>(content, (ShellTerminalWidget) TerminalView.getWidgetByContent((content)));
                }
            }
        }
        return null;
    }

    /**
     * A tab is reusable only if its widget is a ShellTerminalWidget with no pending typed input, a
     * process connector, no running command, and a current directory equal to the project base
     * path. Each failed check is logged at debug level and rejects the tab.
     */
    private static boolean isTerminalContentSuitable(Content content, String workingDirectory) {
        String contentName = content.getDisplayName();
        JBTerminalWidget jbTerminalWidget = TerminalView.getWidgetByContent(content);
        if (jbTerminalWidget instanceof ShellTerminalWidget shellTerminalWidget) {
            // Text typed into the prompt but not yet sent rules the tab out.
            String typedShellCommand = shellTerminalWidget.getTypedShellCommand();
            if (StringUtils.isNotBlank(typedShellCommand)) {
                log.debug("ToolInvokeProcessor getSuitableProcess" + contentName + " getTypedShellCommand is not empty, typedShellCommand=" + typedShellCommand);
                return false;
            }
            // Without a process connector the running-command check below cannot be made, so the
            // tab is rejected.
            ProcessTtyConnector processTtyConnector = ShellTerminalWidget.getProcessTtyConnector(jbTerminalWidget.getTtyConnector());
            if (processTtyConnector == null) {
                log.debug("ToolInvokeProcessor getSuitableProcess" + contentName + " processTtyConnector is null");
                return false;
            }
            if (TerminalUtil.hasRunningCommands(processTtyConnector)) {
                log.debug("ToolInvokeProcessor getSuitableProcess" + contentName + " has running commands");
                return false;
            }
            // An unknown directory falls back to an empty string, which does not equal a non-empty
            // base path, so such a tab is rejected.
            String currentWorkingDirectory = TerminalWorkingDirectoryManager.getWorkingDirectory(jbTerminalWidget, "");
            // Compared with platform path rules rather than plain string equality.
            if (!FileUtil.pathsEqual(workingDirectory, currentWorkingDirectory)) {
                log.debug("ToolInvokeProcessor getSuitableProcess" + contentName + " working directory not same");
                return false;
            }
            return true;
        } else {
            log.debug("ToolInvokeProcessor getSuitableProcess " + contentName + " is not ShellTerminalWidget");
            return false;
        }
    }

    /**
     * Only onTerminalStarted does any work: it releases the executor waiting on terminalStarted,
     * then makes sure the tab title starts with TERMINAL_NAME. The other callbacks are
     * intentionally empty.
     */
    public JBTerminalWidgetListener createCommandExecutionListener(CompletableFuture<Void> terminalStarted, Project project, ShellTerminalWidget widget) {
        return new JBTerminalWidgetListener() {
            @Override
            public void onNewSession() {
            }

            @Override
            public void onTerminalStarted() {
                log.debug("RunTerminalToolHandlerV2 onTerminalStarted");
                // The guard makes a repeated start callback harmless, since a completed future is
                // left as it is.
                if (!terminalStarted.isDone()) {
                    terminalStarted.complete(null);
                }

                // 设置 Terminal 的 displayName 为 TERMINAL_NAME
                ApplicationManager.getApplication().invokeLater(() -> {
                    try {
                        ToolWindow terminalToolWindow = ToolWindowManager.getInstance(project).
                                getToolWindow("Terminal");
                        if (terminalToolWindow != null) {
                            ContentManager contentManager = terminalToolWindow.getContentManager();
                            for (Content content : contentManager.getContents()) {
                                // 找到当前新创建的 Terminal Content
                                if (TerminalView.getWidgetByContent(content) == widget) {
                                    String actualDisplayName = content.getDisplayName();
                                    if (StringUtils.isNotBlank(actualDisplayName) &&
                                            actualDisplayName.startsWith(TERMINAL_NAME)) {
                                        // 如果是当前预期的名称，那么就跳过
                                        return;
                                    }
                                    log.debug("Terminal actual display name before setting: " + actualDisplayName);
                                    // 设置 displayName
                                    content.setDisplayName(TERMINAL_NAME);
                                    log.debug("Terminal display name after setting: " + content.getDisplayName());
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.warn("Failed to set terminal display name: " + e.getMessage(), e);
                    }
                });
            }

            @Override
            public void onPreviousTabSelected() {
            }

            @Override
            public void onNextTabSelected() {
            }

            @Override
            public void onSessionClosed() {
            }

            @Override
            public void showTabs() {
            }
        };
    }

    /**
     * getTerminalPanel is called through ReflectUtil. Any failure, including a null panel or a
     * missing method, is only logged, so the command still runs in an uncleared tab.
     */
    private void clearTerminalBuffer(ShellTerminalWidget widget) {
        try {
            JBTerminalPanel terminalPanel = (JBTerminalPanel) ReflectUtil.callMethod(widget, "getTerminalPanel", new Class[0]);
            if (terminalPanel != null) {
                terminalPanel.clearBuffer();
            }
        } catch (Exception e) {
            log.warn("clearTerminalBuffer 清理终端缓冲区失败: " + e.getMessage(), e);
        }
    }
}
