/*
 * Routes JSON queries from the embedded browser page to IDE actions, picking a handler by the
 * request's non-blank "type" string. The handlers return to the chat view, open the MCP config
 * file, open or refresh a rule file, open or create an index-ignore file under the project,
 * prefill an MCP fix prompt, start and send an MCP trial chat, or open the settings dialog. Swing
 * work is posted with invokeLater, so onQuery can return true before that work runs; returning
 * false reports the query as not handled by this handler. Every handler shares the project and
 * tool window panel given at construction.
 */
package com.tordenix.intellij.qoder.handle;

import com.alibaba.fastjson.JSONObject;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModeItem;
import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputOperationPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.FileUtil;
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
     * Type constants must match exactly the "type" strings the page sends; the switch in onQuery
     * compares them by string equality.
     */
    private static final String MSG_TYPE_BACK_TO_CHAT = "MSG_BACK_TO_CHAT";

    private static final String MSG_TYPE_OPEN_MCP_CONFIG = "MSG_TYPE_OPEN_MCP_CONFIG";

    private static final String MSG_TYPE_FIX_MCP_ERROR = "MSG_TYPE_FIX_MCP_ERROR";

    private static final String MSG_TYPE_EXPERIENCE_MCP_CASE = "MSG_TYPE_EXPERIENCE_MCP_CASE";

    private static final String MSG_TYPE_BACK_TO_SETTING = "MSG_BACK_TO_SETTING";

    private static final String MSG_TYPE_OPERATE_RULE_FILE = "MSG_TYPE_OPERATE_RULE_FILE";

    private static final String MSG_TYPE_OPEN_INDEX_IGNORE_CONFIG = "MSG_TYPE_OPEN_INDEX_IGNORE_CONFIG";

    private Project project;

    private QoderToolWindowPanel toolWindowPanel;

    public CefMessageRouterHandler(Project project, QoderToolWindowPanel toolWindowPanel) {
        this.project = project;
        this.toolWindowPanel = toolWindowPanel;
    }


    @Override
    public boolean onQuery(CefBrowser cefBrowser, CefFrame cefFrame, long queryId, String request, boolean persistent, CefQueryCallback callback) {
        // A request that parses to null, or that has a blank "type", is left unhandled before
        // anything is logged.
        JSONObject requestObject = JSONObject.parseObject(request);
        if (requestObject == null) {
            return false;
        }

        String type = requestObject.getString("type");
        if (StringUtils.isBlank(type)) {
            return false;
        }
        // Logs the whole request plus whether the project is already disposed, which helps when
        // the page outlives its project.
        log.info("CefMessageRouterHandler onQuery,requestObject=" + JSONObject.toJSONString(requestObject) + ". project: " + project.getName() + ", disposed: " + project.isDisposed());

        switch (type) {
            case MSG_TYPE_BACK_TO_CHAT:
                handleBackToChat();
                return true;
            case MSG_TYPE_OPEN_MCP_CONFIG:
                return handleOpenFile(requestObject);
            case MSG_TYPE_OPERATE_RULE_FILE:
                return handleOperateRuleFile(requestObject);
            case MSG_TYPE_FIX_MCP_ERROR:
                // The quick-fix handler touches Swing panels directly, so the whole handler is
                // posted to the event thread; the trial-chat handler instead validates first and
                // posts its own UI work.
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
        }

        // Any type not listed above falls through to false.
        return false;
    }

    /**
     * Clears the browser view and then shows the current chat panel again, both on the event
     * thread so they run in that order.
     */
    private void handleBackToChat() {
        SwingUtilities.invokeLater(() -> {
            toolWindowPanel.clearBrowserContent();
            toolWindowPanel.switchChatPanel(toolWindowPanel.getCurrentChatPanel());
        });
    }

    // 处理忽略文件配置
    private boolean handleOperateIndexIgnoreFile(JSONObject requestObject) {
        // Opens the file named by message.filePath relative to the project base directory,
        // creating it with tip text first when it does not exist. Base path, message and path are
        // all checked before any write, and each failed check returns false.
        if (null == project || StringUtils.isEmpty(project.getBasePath())) {
            log.warn("no project opened or invalid project base path");
            return false;
        }
        String separator = FileUtil.getFileSeparator(project.getBasePath());
        String dirPath = project.getBasePath();
        VirtualFile directoryVirtualFile = FileUtil.getDirectoryVirtualFileByPath(dirPath);

        if (null == directoryVirtualFile) {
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
        // Rejects paths that escape the base, such as "../other" or an absolute path elsewhere on
        // disk, before anything is created.
        if (!isInsideDirectory(dirPath, filePath)) {
            log.warn("handleOperateIndexIgnoreFile filePath is outside the project directory");
            return false;
        }

        // File creation and document edits must run inside a write command; the Computable's
        // Boolean becomes this method's result.
        return WriteCommandAction.runWriteCommandAction(project, (Computable<Boolean>) () -> {
            // Built by plain concatenation, so a base of /work/app and a filePath of ".ignore"
            // look up /work/app/.ignore.
            String filepath = dirPath + separator + filePath;
            VirtualFile file = LocalFileSystem.getInstance().findFileByPath(filepath);
            if (null == file) {
                try {
                    file = directoryVirtualFile.createChildData(directoryVirtualFile, filePath);
                    Document document = FileDocumentManager.getInstance().getDocument(file);
                    if (document != null) {
                        // A newly created file is seeded with localized tip text from the resource
                        // bundle; an existing file is opened as it is.
                        document.setText(CosyBundle.message("settings.index.ignore.file.tips"));
                    }
                } catch (IOException e) {
                    log.warn("create index ignore file failed", e);
                    return false;
                }
            }
            // Opens the file and focuses it; an empty editor array is only logged and the method
            // still returns true.
            final FileEditor[] fileEditors = FileEditorManager.getInstance(project).openFile(file, true, true);
            if (ArrayUtils.isEmpty(fileEditors)) {
                log.warn("open fileEditors failed, empty tabs");
            }
            return true;
        });
    }

    /**
     * Normalizes both paths, then requires the target to start with the base and not equal it.
     * With base /p: "sub/f" gives /p/sub/f and true, "../q" gives /q and false, "." gives /p and
     * false, and "/etc/x" resolves to itself and gives false. A path the platform cannot parse
     * also gives false.
     */
    private static boolean isInsideDirectory(String dirPath, String childPath) {
        try {
            Path base = Paths.get(dirPath).toAbsolutePath().normalize();
            Path target = base.resolve(childPath).normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }


    /**
     * Needs both filePath and operation. The file is looked up with refreshAndFindFileByPath so
     * the virtual file system picks up changes made on disk outside the IDE.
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

        VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath);

        // For "delete" the parent directory is refreshed synchronously and recursively so its
        // listing drops the file; nothing is opened.
        if ("delete".equals(operation)) {
            if (virtualFile != null) {
                VirtualFile parent = virtualFile.getParent();
                if (parent != null) {
                    VfsUtil.markDirtyAndRefresh(false, true, true, parent);
                }
            }
        } else {
            // Any operation other than "delete" opens the file; "edit" also schedules a parent
            // refresh on the application thread first.
            if ("edit".equals(operation)) {
                if (null != virtualFile) {
                    VirtualFile parent = virtualFile.getParent();
                    if (parent != null) {
                        ApplicationManager.getApplication().invokeLater(() -> {
                            VfsUtil.markDirtyAndRefresh(false, true, true, parent);
                        });
                    }
                }
            }
            FileUtil.openFile(project, virtualFile);
        }
        return true;
    }

    /**
     * Checks on disk that the path exists and is a regular file before the virtual-file lookup, so
     * directories and missing paths return false. Otherwise the result comes from
     * FileUtil.openFile.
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
        return FileUtil.openFile(project, LocalFileSystem.getInstance().refreshAndFindFileByPath(filePath));
    }

    /**
     * Runs on the event thread. It shows the current chat panel, switches its input to agent mode
     * when needed, and fills in the content without sending it. If the mode cannot be switched,
     * the text is not filled in.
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

        AskInputPanel inputPanel = this.toolWindowPanel.getCurrentChatPanel().getInputPanel();
        if (inputPanel == null) {
            log.warn("handleMcpQuickFix inputPanel is null");
            return;
        }
        this.toolWindowPanel.switchChatPanel(this.toolWindowPanel.getCurrentChatPanel());

        // 切换模式为AGENT
        String mode = inputPanel.getChatMode();
        if (!ChatMode.AGENT.getMode().equals(mode)) {
            ChatInputOperationPanel inputOperationPanel = inputPanel.getInputOperationPanel();
            if (inputOperationPanel == null) {
                log.warn("handleMcpQuickFix inputOperationPanel is null");
                return;
            }
            inputOperationPanel.getModeChooser().onModeSelected(new ChatModeItem(ChatMode.AGENT.getMode()));
        }

        // 填入文本
        inputPanel.setText(content);
    }

    /**
     * Validates the content on the calling thread, then on the event thread starts a fresh chat
     * and stops the session sync. After that it forces agent mode, fills in the text and sends it.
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
            this.toolWindowPanel.switchChatPanel(this.toolWindowPanel.getCurrentChatPanel());
            this.toolWindowPanel.createNewChatDirectly();
            this.toolWindowPanel.getCurrentChatPanel().stopSessionChatSync();

            // Fetched only after createNewChatDirectly, so the text lands in the newly created
            // chat rather than the previous one.
            AskInputPanel inputPanel = this.toolWindowPanel.getCurrentChatPanel().getInputPanel();
            if (inputPanel == null) {
                log.warn("handleMcpQuickExperience inputPanel is null");
                return;
            }

            // 切换模式为AGENT
            String mode = inputPanel.getChatMode();
            if (!ChatMode.AGENT.getMode().equals(mode)) {
                ChatInputOperationPanel inputOperationPanel = inputPanel.getInputOperationPanel();
                if (inputOperationPanel == null) {
                    log.warn("handleMcpQuickExperience inputOperationPanel is null");
                    return;
                }
                inputOperationPanel.getModeChooser().onModeSelected(new ChatModeItem(ChatMode.AGENT.getMode()));
            }

            // 填入文本并发送消息
            inputPanel.setText(content);
            // Sends immediately; unlike the quick-fix path, the user does not get a chance to edit
            // the text first.
            inputPanel.doSendMessage();
        });
    }
}
