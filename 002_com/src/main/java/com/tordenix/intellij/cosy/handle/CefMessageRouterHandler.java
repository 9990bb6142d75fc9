/*
 * Handles JSON queries posted from the embedded browser through the CEF message router. onQuery
 * parses an object with a type and a message, requires a non-blank message.projectPath, and then
 * replaces the project field with the currently active project, read on the event dispatch thread.
 * It then dispatches by type to handlers that publish a back-to-chat event, open the settings
 * dialog, open, create or refresh files in the editor, or fill and send text in the chat input
 * after switching to Agent mode. Returning true marks the query as handled, and returning false
 * leaves it to other router handlers. The handlers read the shared project and toolWindowPanel
 * fields.
 */
package com.tordenix.intellij.cosy.handle;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.cosy.core.lsp.model.model.ChatModeItem;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.cosy.ui.search.LingmaToolWindowPanel;
import com.tordenix.intellij.cosy.ui.search.enums.ChatMode;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputOperationPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.topic.BackToChatNotifier;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.ProjectUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefMessageRouterHandlerAdapter;

public class CefMessageRouterHandler extends CefMessageRouterHandlerAdapter {

    private static final Logger log = Logger.getInstance(CefMessageRouterHandler.class);

    /**
     * 返回主界面消息
     */
    private static final String MSG_TYPE_BACK_TO_CHAT = "MSG_BACK_TO_CHAT";
    /**
     * 打开mcp配置文件
     */
    private static final String MSG_TYPE_OPEN_MCP_CONFIG = "MSG_TYPE_OPEN_MCP_CONFIG";
    /**
     * 修复MCP配置
     */
    private static final String MSG_TYPE_FIX_MCP_ERROR = "MSG_TYPE_FIX_MCP_ERROR";
    /**
     * 体验MCP用例
     */
    private static final String MSG_TYPE_EXPERIENCE_MCP_CASE = "MSG_TYPE_EXPERIENCE_MCP_CASE";
    /**
     * 返回设置界面
     */
    private static final String MSG_TYPE_BACK_TO_SETTING = "MSG_BACK_TO_SETTING";

    /**
     * 操作规则文件
     */
    private static final String MSG_TYPE_OPERATE_RULE_FILE = "MSG_TYPE_OPERATE_RULE_FILE";
    /**
     * 打开索引忽略配置文件
     */
    private static final String MSG_TYPE_OPEN_INDEX_IGNORE_CONFIG = "MSG_TYPE_OPEN_INDEX_IGNORE_CONFIG";

    /**
     * Set in the constructor but overwritten by every query that reaches the active-project
     * lookup, so handlers act on whichever project is active, not necessarily the one given at
     * construction. projectPath is used only in log messages.
     */
    private Project project;
    private LingmaToolWindowPanel toolWindowPanel;

    public CefMessageRouterHandler(Project project, LingmaToolWindowPanel toolWindowPanel) {
        this.project = project;
        this.toolWindowPanel = toolWindowPanel;
    }

    /**
     * 浏览器发来的全局消息，统一处理
     *
     * @param cefBrowser cef 浏览器
     * @param cefFrame   cef
     * @param queryId    id
     * @param request    请求
     * @param persistent 持久
     * @param callback   回调
     * @return
     */
    @Override
    public boolean onQuery(CefBrowser cefBrowser, CefFrame cefFrame, long queryId, String request, boolean persistent, CefQueryCallback callback) {
        // A null parse result, a blank type, a missing message or a blank projectPath all return
        // false before any project lookup happens.
        JSONObject requestObject = JSONObject.parseObject(request);
        if (requestObject == null) {
            return false;
        }

        String type = requestObject.getString("type");
        if (StringUtils.isBlank(type)) {
            return false;
        }

        JSONObject message = requestObject.getJSONObject("message");
        if (message == null) {
            log.warn("message is empty or null");
            return false;
        }

        String projectPath = message.getString("projectPath");
        if (StringUtils.isBlank(projectPath)) {
            log.warn("projectPath is empty or null");
            return false;
        }

        // 获取当前激活的项目
        ApplicationManager.getApplication().invokeAndWait(() -> {
            // invokeAndWait blocks the router thread until the event dispatch thread has read the
            // active project, so the field is assigned before the null and disposed checks below.
            project = ProjectUtils.getActiveProject();
        });
        if (null == project) {
            log.warn("project is null, projectPath: " + projectPath);
            return false;
        }
        if (project.isDisposed()) {
            log.warn("project is disposed, projectPath: " + projectPath);
            return false;
        }

        // The full request JSON, including any file paths or chat content, is written to the info
        // log.
        log.info("CefMessageRouterHandler onQuery," +
                "requestObject=" + JSONObject.toJSONString(requestObject) + "" +
                ". project: " + project.getName() + ", disposed: " + project.isDisposed());
        // FIX_MCP_ERROR and BACK_TO_SETTING are deferred to the Swing thread and report true at
        // once. EXPERIENCE_MCP_CASE also returns true, since its handler defers its own work. The
        // file-related types return their handler's result.
        switch (type) {
            case MSG_TYPE_BACK_TO_CHAT:
                handleBackToChat();
                return true;
            case MSG_TYPE_OPEN_MCP_CONFIG:
                return handleOpenFile(requestObject);
            case MSG_TYPE_OPERATE_RULE_FILE:
                return handleOperateRuleFile(requestObject);
            case MSG_TYPE_FIX_MCP_ERROR:
                SwingUtilities.invokeLater(() -> handleMcpQuickFix(requestObject));
                return true;
            case MSG_TYPE_EXPERIENCE_MCP_CASE:
                handleMcpQuickExperience(requestObject);
                return true;
            case MSG_TYPE_BACK_TO_SETTING:
                SwingUtilities.invokeLater(() -> ShowSettingsUtil.getInstance().showSettingsDialog(project, CosyConfigurable.class));
                return true;
            case MSG_TYPE_OPEN_INDEX_IGNORE_CONFIG:
                return handleOperateIndexIgnoreFile(requestObject);
            default:
                return false;
        }
    }

    /**
     * The synchronous publisher delivers backToChat to subscribers on the calling thread before
     * this method returns.
     */
    private void handleBackToChat() {
        project.getMessageBus()
                .syncPublisher(BackToChatNotifier.BACK_TO_CHAT_NOTIFICATION)
                .backToChat();
    }


    /**
     * Resolves message.filePath against the project base path and refuses paths that escape it.
     * Inside a write command it creates the file with the localized tips text if it is missing,
     * then opens it. It returns true even when no editor tab opens, and false for validation
     * failures or a creation IOException.
     */
    private boolean handleOperateIndexIgnoreFile(JSONObject requestObject) {
        if (null == project || StringUtils.isEmpty(project.getBasePath())) {
            log.warn("no project opened or invalid project base path");
            return false;
        }
        // The separator is chosen from the base path's own form, so the joined path matches the
        // style of the base path.
        String separator = FileUtil.getFileSeparator(project.getBasePath());
        String dirPath = project.getBasePath();
        VirtualFile dirFile = FileUtil.getDirectoryVirtualFileByPath(dirPath);
        if (null == dirFile) {
            log.warn("invalid project directory failed");
            return false;
        }

        JSONObject message = requestObject.getJSONObject("message");
        if (message == null) {
            return false;
        }
        String filePath = message.getString("filePath");
        if (StringUtils.isBlank(filePath)) {
            log.warn("handleOperateIndexIgnoreFile filePath is empty or null");
            return false;
        }
        // This is checked before the write command, so a rejected path creates and opens nothing.
        if (!isInsideDirectory(dirPath, filePath)) {
            log.warn("handleOperateIndexIgnoreFile filePath is outside the project directory");
            return false;
        }

        // Creating the file and setting its document text both require a write action. The
        // Computable cast lets the lambda's boolean become this method's return value.
        return WriteCommandAction.runWriteCommandAction(project, (Computable<Boolean>) () -> {
            String filepath = dirPath + separator + filePath;
            VirtualFile file = LocalFileSystem.getInstance().findFileByPath(filepath);
            if (null == file) {
                try {
                    // The file is created directly under the project directory with filePath as
                    // the child name, and its document is then filled with the tips text; a null
                    // document leaves the file empty.
                    file = dirFile.createChildData(dirFile, filePath);
                    Document document = FileDocumentManager.getInstance().getDocument(file);
                    if (document != null) {
                        document.setText(CosyBundle.message("settings.index.ignore.file.tips"));
                    }
                } catch (IOException ex) {
                    log.warn("create index ignore file failed", ex);
                    return false;
                }
            }
            FileEditor[] fileEditors = FileEditorManager.getInstance(project).openFile(file, true, true);
            if (ArrayUtils.isEmpty(fileEditors)) {
                log.warn("open fileEditors failed, empty tabs");
            }
            return true;
        });
    }

    /**
     * Normalizes both paths before comparing, so "../x" under base /p becomes /x and is rejected.
     * A filePath of "." resolves to the base itself and is also rejected. A malformed path string
     * returns false instead of throwing.
     */
    private static boolean isInsideDirectory(String dirPath, String filePath) {
        try {
            Path base = Paths.get(dirPath).toAbsolutePath().normalize();
            Path target = base.resolve(filePath).normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

    /**
     * Returns true whenever filePath and operation are non-blank, even if the file is not found.
     * "delete" only refreshes the parent directory. "edit" schedules a parent refresh and opens
     * the file, and any other operation just opens it.
     */
    private boolean handleOperateRuleFile(JSONObject requestObject) {
        JSONObject message = requestObject.getJSONObject("message");
        if (message == null) {
            return false;
        }
        String filePath = message.getString("filePath");
        if (StringUtils.isBlank(filePath)) {
            log.warn("handleOperateRuleFile filePath is empty or null");
            return false;
        }

        String operation = message.getString("operation");
        if (StringUtils.isBlank(operation)) {
            log.warn("handleOperateRuleFile operation is empty or null");
            return false;
        }

        // Refreshing during the lookup lets a file that the browser side just wrote to disk be
        // found in the virtual file system.
        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
        // 操作规则文件
        if ("delete".equals(operation)) {
            // 删除事件
            if (virtualFile != null) {
                VirtualFile parent = virtualFile.getParent();
                if (parent != null) {
                    // The synchronous recursive refresh of the parent lets the virtual file system
                    // notice that the rule file has gone.
                    VfsUtil.markDirtyAndRefresh(false, true, true, parent);
                }
            }
        } else if ("edit".equals(operation)) {
            // 编辑事件
            if (null != virtualFile) {
                VirtualFile parent = virtualFile.getParent();
                if (parent != null) {
                    // 在 AWT 事件线程上异步执行
                    ApplicationManager.getApplication().invokeLater(() -> {
                        VfsUtil.markDirtyAndRefresh(false, // 不是异步刷新，立即执行
                                true, // 递归
                                true, // 重新加载子节点
                                parent);
                    });
                }
            }
            FileUtil.openFile(project, virtualFile);
        } else {
            // 其他操作：打开文件
            FileUtil.openFile(project, virtualFile);
        }

        return true;
    }


    /**
     * The file must exist on disk as a regular file before the virtual file system lookup.
     * Directories and missing paths return false, and otherwise the result of openFile is
     * returned.
     */
    private boolean handleOpenFile(JSONObject requestObject) {
        JSONObject message = requestObject.getJSONObject("message");
        if (message == null) {
            return false;
        }
        String filePath = message.getString("filePath");
        if (StringUtils.isBlank(filePath)) {
            log.warn("handleOpenFile filePath is empty or null");
            return false;
        }

        File file = new File(filePath);
        if (!file.exists() || !file.isFile()) {
            log.warn("handleOpenFile filePath is not exist or not a file");
            return false;
        }

        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);
        return FileUtil.openFile(project, virtualFile);
    }

    /**
     * Runs on the Swing thread, as onQuery queues it there. It switches to the current chat,
     * forces Agent mode if needed and places content in the input without sending it. If the
     * operation panel is missing it returns before the text is set.
     */
    private void handleMcpQuickFix(JSONObject requestObject) {
        JSONObject message = requestObject.getJSONObject("message");
        if (message == null) {
            return;
        }
        String content = message.getString("content");
        if (StringUtils.isBlank(content)) {
            return;
        }

        AskInputPanel inputPanel = toolWindowPanel.getCurrentChatPanel().getInputPanel();
        if (inputPanel == null) {
            log.warn("handleMcpQuickFix inputPanel is null");
            return;
        }

        // 切换到当前会话面板
        toolWindowPanel.switchChatPanel(toolWindowPanel.getCurrentChatPanel());

        // 切换到Agent模式
        String mode = inputPanel.getChatMode();
        // The mode is changed only when the current mode differs from Agent, by simulating a
        // selection in the mode chooser.
        if (!ChatMode.AGENT.getMode().equals(mode)) {
            ChatInputOperationPanel inputOperationPanel = inputPanel.getInputOperationPanel();
            if (inputOperationPanel == null) {
                log.warn("handleMcpQuickFix inputOperationPanel is null");
                return;
            }
            ChatModeItem agentModeItem = new ChatModeItem(ChatMode.AGENT.getMode());
            inputOperationPanel.getModeChooser().onModeSelected(agentModeItem);
        }

        // 填入输入框
        inputPanel.setText(content);
    }

    /**
     * content is validated on the router thread, and all UI work is then queued on the Swing
     * thread. A new chat tab is created first, so the input panel read afterwards belongs to that
     * fresh chat and the message starts a new conversation.
     */
    private void handleMcpQuickExperience(JSONObject requestObject) {
        JSONObject message = requestObject.getJSONObject("message");
        if (message == null) {
            return;
        }
        String content = message.getString("content");
        if (StringUtils.isBlank(content)) {
            return;
        }

        SwingUtilities.invokeLater(() -> {
            // 切换到当前会话面板
            toolWindowPanel.switchChatPanel(toolWindowPanel.getCurrentChatPanel());
            // 先创建子Tab
            toolWindowPanel.createNewChatDirectly();

            toolWindowPanel.getCurrentChatPanel().stopSessionChatSync();

            // This is read after createNewChatDirectly so that it refers to the newly created chat
            // panel, not the one shown before.
            AskInputPanel inputPanel = toolWindowPanel.getCurrentChatPanel().getInputPanel();
            if (inputPanel == null) {
                log.warn("handleMcpQuickExperience inputPanel is null");
                return;
            }

            // 切换到Agent模式
            String mode = inputPanel.getChatMode();
            if (!ChatMode.AGENT.getMode().equals(mode)) {
                ChatInputOperationPanel inputOperationPanel = inputPanel.getInputOperationPanel();
                if (inputOperationPanel == null) {
                    log.warn("handleMcpQuickExperience inputOperationPanel is null");
                    return;
                }
                ChatModeItem agentModeItem = new ChatModeItem(ChatMode.AGENT.getMode());
                inputOperationPanel.getModeChooser().onModeSelected(agentModeItem);
            }

            //输入输入框问题并发送
            inputPanel.setText(content);
            // Sending comes after setText and after any mode switch, so the message goes out in
            // Agent mode with the given content.
            inputPanel.doSendMessage();
        });
    }
}
