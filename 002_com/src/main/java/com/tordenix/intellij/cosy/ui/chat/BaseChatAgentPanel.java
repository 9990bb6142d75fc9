/*
 * Drives the agent-mode chat panel on top of BaseChatPanel: it swaps the welcome view for the
 * working-space file panel, routes each agent question either to a slash shortcut or to a
 * free-input asynchronous chat, and rebuilds file statuses and tool-call results inside answers
 * when a stored session is recovered. Answer and question blocks are found in flowPanel by
 * component names built as a fixed prefix plus the requestId; scrolling to a block and deleting
 * one both rely on this. The applyingFileIds list is shared state: noApplyingFiles rebuilds it,
 * and updateSendButtonByFileStatus acts only once it holds ids, so a scan must run before file
 * sync results can re-enable the send button.
 */
package com.tordenix.intellij.cosy.ui.chat;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileChangedTypeEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.task.dto.SimpleTextDto;
import com.tordenix.intellij.cosy.constants.ActionConstants;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatDeleteResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatStep;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileInfo;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkspaceFileSyncResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListWorkingSpaceFileBySnapshotParams;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallSyncResult;
import com.tordenix.intellij.qoder.editor.InlineDiffManager;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.SnapshotService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.impl.SnapshotServiceImpl;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownStreamPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SnapshotOperateEnum;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.qoder.ui.search.model.CodeWithExt;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tool.task.TaskItem;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCreateNewChatNotifier;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.RecentQueryUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.ui.JBUI;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

public abstract class BaseChatAgentPanel extends BaseChatPanel {

    private static final Logger log = Logger.getInstance(BaseChatAgentPanel.class);

    /**
     * Created once per panel in the constructor; recoverFileListFromSession uses it to fetch the
     * stored file states for one session and request.
     */
    protected final SnapshotService snapshotService;

    public BaseChatAgentPanel(Project project) {
        super(project);
        this.snapshotService = new SnapshotServiceImpl();

        // The welcome view is queued on the event dispatch thread instead of being built during
        // construction, and showing it also hides and clears the working-space panel.
        SwingUtilities.invokeLater(() -> showWelcomeInfoPanel(true));
    }

    @Override
    protected void showWelcomeInfoPanel(boolean startup) {
        super.showWelcomeInfoPanel(startup);
        hideWorkingSpacePanel();
    }

    @Override
    protected void hideWelcomeInfoPanel() {
        super.hideWelcomeInfoPanel();
        showWorkingSpacePanel();
    }

    /**
     * The panel is cleared before it becomes visible, so files listed for an earlier session are
     * never shown again; if it is already showing, nothing is touched.
     */
    protected void showWorkingSpacePanel() {
        // 如果可显示且未显示
        if (workingSpacePanel != null && !workingSpacePanel.isShowing()) {
            workingSpacePanel.clear();
            workingSpacePanel.setVisible(true);
        }
    }

    /**
     * Clears the panel as well as hiding it, so a later call to showWorkingSpacePanel starts from
     * an empty list.
     */
    private void hideWorkingSpacePanel() {
        if (workingSpacePanel != null) {
            workingSpacePanel.clear();
            workingSpacePanel.setVisible(false);
        }
    }

    @Override
    public void clearChat(String sessionId, String requestId) {
        // The current answer's bottom panel is hidden before the base class clears the
        // conversation.
        if (answerPanel != null) {
            answerPanel.hideBottomPanel();
        }
        super.clearChat(sessionId, requestId);
    }

    @Override
    protected void updateUiTexts() {
        super.updateUiTexts();
        workingSpacePanel.updateUiTexts();
    }

    @Override
    protected String getChatTaskForAsynchronousChat(GenerateInput input) {
        return input.getChatTask();
    }

    @Override
    public void prepareAnswer(GenerateInput input, String chatTask, String displayText,
                              String requestId) {
        // Hides the previous answer's bottom panel so that only the newest answer shows it.
        if (answerPanel != null) {
            answerPanel.hideBottomPanel();
        }
        // A request id on the question form means an earlier round exists, so the current snapshot
        // is marked as an updated chat record before the new answer starts.
        if (chatQuestionForm != null && StringUtils.isNotEmpty(chatQuestionForm.getRequestId())) {
            workingSpacePanel.changeCurrentSnapshotStatus(SnapshotOperateEnum.UPDATE_CHAT_RECORD);
        }
        // A retry reuses the existing answer panel under the new request id and returns before
        // doPrepareAnswer, which would add a new answer block.
        if (ChatTaskEnum.RETRY_TASK.getName().equals(chatTask)) {
            processRetry(chatTask, requestId);
            return;
        }
        doPrepareAnswer(input, chatTask, displayText, requestId);
    }

    /**
     * Moves the question form and the answer panel to the new requestId, empties the answer for
     * fresh output, then closes every inline diff editor in the project so diff blocks from the
     * failed attempt do not remain.
     */
    private void processRetry(String chatTask, String requestId) {
        if (!ChatTaskEnum.RETRY_TASK.getName().equals(chatTask)) {
            return;
        }
        chatQuestionForm.setRequestId(requestId);
        answerPanel.setRequestId(requestId);
        answerPanel.clearForRetry();
        // 重试后，删除所有原来的代码差异块
        InlineDiffManager.Companion.getInstance().closeAllEditor(project);
    }

    @Override
    public void scrollToAnswerPanel(String requestId) {
        // A blank id could match every name that begins with the bare prefix, so it is rejected
        // first.
        if (StringUtils.isBlank(requestId)) {
            return;
        }
        log.debug("scrollToAnswerPanel requestId=" + requestId);
        // 寻找requestId对应的answerPanel
        Component[] components = flowPanel.getComponents();
        // Only the first component whose name starts with the answer prefix plus this requestId is
        // handled; the loop stops after scrolling to it.
        for (Component component : components) {
            String name = component.getName();
            if (StringUtils.isBlank(name)) {
                continue;
            }
            log.debug("scrollToAnswerPanel name=" + name);
            if (name.startsWith("GenerateAnswerPanel_BasePanel_" + requestId)) {
                // 设置边框
                if (component instanceof RoundRectPanel) {
                    RoundRectPanel roundRectPanel = (RoundRectPanel) component;
                    roundRectPanel.setBorderColor(JBUI.CurrentTheme.Focus.focusColor());
                    roundRectPanel.invalidate();
                    roundRectPanel.repaint();

                    // 获取到目的AnswerPanel后，启动定时器，一段时间后移除边框
                    Timer timer = getScrollFocusTimer(roundRectPanel);
                    timer.start();
                }

                // 将answerPanel滚动到视野内
                Rectangle bounds = component.getBounds();
                // Sets the scrollbar to the component's y position in flowPanel, which brings the
                // top of the answer block to the top of the view.
                scrollPane.getVerticalScrollBar().setValue(bounds.y);
                break;
            }
        }
    }

    @NotNull
    private Timer getScrollFocusTimer(RoundRectPanel roundRectPanel) {
        // 3000 milliseconds; setRepeats(false) makes the timer fire once, and a Swing timer runs
        // its action on the event dispatch thread.
        int delay = 3000;
        Timer timer = new Timer(delay, new AbstractAction() {
            private static final long serialVersionUID = 7963242014844964532L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // A null border color removes the highlight that scrollToAnswerPanel set.
                roundRectPanel.setBorderColor(null);
                roundRectPanel.invalidate();
                roundRectPanel.repaint();
            }
        });
        timer.setRepeats(false);
        return timer;
    }

    /**
     * 在相对范围内拖动
     */
    public void moveDownRelatively(int relativeHeight) {
        // Both panels are validated first so the scrollbar maximum already includes any content
        // added just before this call.
        flowPanel.validate();
        scrollPane.validate();
        // 向下滚动relativeHeight，不超过滚动条最大值
        scrollPane.getVerticalScrollBar().setValue(
                Math.min(scrollPane.getVerticalScrollBar().getMaximum(),
                        scrollPane.getVerticalScrollBar().getValue() + relativeHeight));
    }

    @Override
    protected void recoverFileListFromSession(GenerateAnswerPanel answerPanel) {
        Component[] components = answerPanel.getMarkdownPanel().getComponents();
        if (components == null || components.length == 0) {
            return;
        }

        // The file lookup is keyed by session and request, so an answer without a request id
        // cannot be matched and is skipped with a warning.
        if (null == answerPanel.getRequestId()) {
            log.warn("requestId is null, sessionId is " + answerPanel.getSessionId());
            return;
        }

        List<WorkingSpaceFileInfo> list =
                snapshotService.listWorkingSpaceFiles(project, ListWorkingSpaceFileBySnapshotParams.builder()
                        .sessionId(answerPanel.getSessionId()).requestId(answerPanel.getRequestId()).build());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Collectors.toMap throws IllegalStateException if two entries share an id, so the ids
        // returned for one request must be unique.
        Map<String, WorkingSpaceFileInfo> fileMap =
                list.stream().collect(Collectors.toMap(WorkingSpaceFileInfo::getId, Function.identity()));

        for (Component component : components) {
            if (!(component instanceof AIDevFilePanel)
                    && !(component instanceof ToolPanel)) {
                continue;
            }
            AIDevFilePanel filePanel;
            // A tool panel without an embedded file panel contributes nothing and is skipped.
            if (component instanceof ToolPanel) {
                AIDevFilePanel aiDevFilePanel = ((ToolPanel) component).getAiDevFilePanel();
                if (null == aiDevFilePanel) {
                    continue;
                }
                filePanel = aiDevFilePanel;
            } else {
                filePanel = (AIDevFilePanel) component;
            }
            Component[] fileItemPanels = filePanel.getListPanel().getComponents();
            if (fileItemPanels == null || fileItemPanels.length == 0) {
                continue;
            }
            List<AIDevFilePanel.FileItem> itemList = new ArrayList<>();

            for (Component fileItemComponent : fileItemPanels) {
                if (fileItemComponent == null
                        || !(fileItemComponent instanceof AIDevFilePanel.FileItemPanel)) {
                    continue;
                }
                AIDevFilePanel.FileItemPanel fileItemPanel = (AIDevFilePanel.FileItemPanel) fileItemComponent;
                AIDevFilePanel.FileItem fileItem = fileItemPanel.getFileItem();
                if (fileItem == null) {
                    continue;
                }
                // A file item missing from the snapshot keeps its change type but gets status
                // UNKNOWN, so it still appears in the refreshed list.
                WorkingSpaceFileInfo fileInfo = fileMap.get(fileItemPanel.getFileItem().getId());
                if (fileInfo != null) {
                    fileItem.setStatus(AIDevFileStatusEnum.getById(fileInfo.getStatus()));
                    fileItem.setChangedType(AIDevFileChangedTypeEnum.getById(fileInfo.getMode()));
                } else {
                    log.warn("find WorkingSpaceFileInfo failed, id: " + fileItemPanel.getFileItem().getId());
                    fileItem.setStatus(AIDevFileStatusEnum.UNKNOWN);
                }

                itemList.add(fileItem);

            }

            // The rebuilt list holds only valid FileItemPanel entries; other child components of
            // the list panel are not carried into it.
            filePanel.refreshFileItems(itemList);
        }

    }

    @Override
    protected void recoverToolCallListFromSession(GenerateAnswerPanel answerPanel, List<ToolCallSyncResult> toolCallSyncResults) {
        Component[] components = answerPanel.getMarkdownPanel().getComponents();
        if (components == null || components.length == 0) {
            return;
        }

        if (null == answerPanel.getRequestId()) {
            log.warn("requestId is null, sessionId is " + answerPanel.getSessionId());
            return;
        }

        List<ToolCallSyncResult> list = toolCallSyncResults.stream()
                .filter(t -> answerPanel.getRequestId().equals(t.getRequestId()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Tool call ids must be unique within the request, because toMap throws
        // IllegalStateException on a duplicate key.
        Map<String, ToolCallSyncResult> toolCallInfoMap =
                list.stream().collect(Collectors.toMap(ToolCallSyncResult::getToolCallId, Function.identity()));

        for (Component component : components) {
            // Only ToolPanels placed directly in the markdown panel are searched; panels nested
            // inside other components are not reached.
            if (!(component instanceof ToolPanel)) {
                continue;
            }
            ToolPanel toolPanel = (ToolPanel) component;
            ToolCallSyncResult toolCallSyncResult = toolCallInfoMap.get(toolPanel.toolCallId);
            // Tool panels that have no stored result are left as they are.
            if (toolCallSyncResult != null) {
                toolPanel.syncToolCall(toolCallSyncResult);
            }
        }
    }

    @Override
    protected void doRecoverSession(ChatSession chatSession) {
        // 每次恢复/新的会话都隐藏todo列表
        chatViewPanel.getTodoViewPanel().setVisible(false);
        // Base recovery runs before the workspace is reset, and the workspace then uses the
        // recovered session's id and type to reload its files from history.
        super.doRecoverSession(chatSession);
        workingSpacePanel.resetWorkspaceFromHistory(chatSession.getSessionId(), chatSession.getSessionType());
        // The input box and the queued messages are cleared so that nothing typed for the previous
        // session is sent into the recovered one.
        inputPanel.clearAll();
        chatViewPanel.getMessageQueuePanel().clearMessage();
    }

    @Override
    public void createNewTask(QoderToolWindowPanel toolPanel) {
        // The running chat is stopped before the tool window switches to this panel and the flow
        // is rebuilt, so no output from the old request lands in the new view.
        stopSessionChat();
        toolPanel.switchChatPanel(this);
        initFlowPanel();
    }

    @Override
    public void initFlowPanel() {
        super.initFlowPanel();
        workingSpacePanel.clear();
        chatViewPanel.getTodoViewPanel().setVisible(false);
        chatViewPanel.getMessageQueuePanel().clearMessage();
    }

    /**
     * 判断除nonApplyingFileId外，是否还存在Applying的文件
     *
     * @param nonApplyingFileId 非Applying的文件ID
     */
    protected boolean noApplyingFiles(String nonApplyingFileId) {
        MarkdownStreamPanel markdownStreamPanel = answerPanel.getMarkdownPanel();
        Component[] components = markdownStreamPanel.getComponents();
        List<Component> devFilePanels =
                Arrays.stream(components).filter(c -> c instanceof AIDevFilePanel).collect(Collectors.toList());
        applyingFileIds = new ArrayList<>();
        for (Component devFilePanel : devFilePanels) {
            Component[] fileItemPanels = ((AIDevFilePanel) devFilePanel).getListPanel().getComponents();
            for (Component fileItemPanel : fileItemPanels) {
                if (!(fileItemPanel instanceof AIDevFilePanel.FileItemPanel)) {
                    continue;
                }
                AIDevFilePanel.FileItem fileItem = ((AIDevFilePanel.FileItemPanel) fileItemPanel).getFileItem();
                if (fileItem == null || fileItem.getId() == null) {
                    continue;
                }
                // Excluding the given id lets a caller ask whether anything else is still
                // applying: with files a and b both APPLYING and nonApplyingFileId a, the list
                // becomes [b] and the method returns false.
                if (!fileItem.getId().equals(nonApplyingFileId) && AIDevFileStatusEnum.APPLYING.equals(fileItem.getStatus())) {
                    applyingFileIds.add(fileItem.getId());
                }
            }
        }
        return CollectionUtils.isEmpty(applyingFileIds);
    }

    /**
     * 根据文件应用状态，修改发送按钮状态
     *
     * @param syncResult 同步文件情况
     */
    protected void updateSendButtonByFileStatus(WorkspaceFileSyncResult syncResult) {
        WorkingSpaceFileInfo fileInfo = syncResult.getWorkingSpaceFile();
        // Returns without action when no scan has listed any applying files, so noApplyingFiles
        // must have filled the list first.
        if (CollectionUtils.isEmpty(applyingFileIds)) {
            return;
        }
        // 如果待处理的文件中的当前文件已被应用
        // 并且当前文件是待处理文件中的最后一个文件（其它文件都已应用），则启用发送按钮
        if (!AIDevFileStatusEnum.APPLYING.getId().equals(fileInfo.getStatus()) && applyingFileIds.contains(fileInfo.getId())) {
            if (noApplyingFiles(fileInfo.getId())) {
                enableSendButton();
            }
        }
    }

    protected void deleteChat(ChatDeleteResult result) {
        String requestId = result.getRequestId();
        log.debug("deleteChat requestId=" + requestId);
        if (StringUtils.isBlank(requestId) ) {
            return;
        }
        // Iterates over a copy of the children taken by getComponents, so removing components
        // inside the loop does not disturb it.
        Component[] components = flowPanel.getComponents();
        for (Component component : components) {
            String name = component.getName();
            if (StringUtils.isBlank(name)) {
                continue;
            }
            // Both the answer block and the question block for the request are removed, matched by
            // their name prefixes.
            if (name.startsWith("GenerateAnswerPanel_BasePanel_" + requestId)) {
                flowPanel.remove(component);
            } else if (name.startsWith("ChatQuestionForm_BasePanel_" + requestId)) {
                flowPanel.remove(component);
            }
        }
    }

    /**
     * Sends a user question in agent mode, or handles it as a slash shortcut when there is no task
     * tag.
     */
    protected void triggerAgentAsk(GenerateInput input, String text) {
        SessionTypeEnum sessionTypeEnum = getSessionTypeEnum();
        // The request id for this session type is read first and marked as answering before the
        // input is checked, so the early returns below happen after the status update.
        String requestId = ChatSessionUtil.getRequestId(sessionTypeEnum.getType());
        // 开启提问状态，文件添加功能 禁用
        ChatSessionUtil.updateAnsweringStatus(requestId);
        ChatAskInput chatAskInput = input.getChatAskInput();
        // Empty text is accepted only when a tag has type "task" or the LINGMA agent id; otherwise
        // the ask is dropped without any message.
        if (StringUtils.isBlank(input.getChatAskInput().getText())) {
            List<ChatAskTag> chatAskTags = chatAskInput.getTags();
            if (CollectionUtils.isEmpty(chatAskTags)) {
                return;
            }
            List<ChatAskTag> tagsAllowTextNull = chatAskTags.stream()
                    .filter(c -> "task".equals(c.getType()) || AgentTagEnum.LINGMA.getId().equals(c.getId()))
                    .collect(Collectors.toList());
            if (CollectionUtils.isEmpty(tagsAllowTextNull)) {
                return;
            }
        }
        List<ChatAskTag> chatAskTags = chatAskInput.getTags();
        List<ChatAskTag> builtInTask = chatAskTags.stream()
                .filter(c -> "task".equals(c.getType()))
                .collect(Collectors.toList());

        // Shortcut text is only checked when there is no task tag; substring(1) drops the leading
        // trigger character before the prompt maps are searched.
        if (CollectionUtils.isEmpty(builtInTask)) {
            // 如果是代码块操作的快捷指令，则将快捷指令转换为Tag输入
            if (StringUtils.isNotBlank(text)
                    && InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.containsKey(text.substring(1))
                    && InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.get(text.substring(1)).getActionCommand()
                    .startsWith("action:")) {
                SuggestPrompt suggestPrompt = InputConstants.WELCOMING_SUGGEST_PROMPT_MAP.get(text.substring(1));
                String actionId = suggestPrompt.getActionCommand()
                        .substring("action:".length());
                // A selection-code action is not sent; it becomes a task tag in the input box, and
                // the user sends it later.
                if (ActionConstants.TRIGGER_SELECTION_CODE_ACTION_LIST.contains(actionId)) {
                    inputPanel.addTag(new TaskChatAskTag(suggestPrompt.getId(), suggestPrompt.getText()));
                    return;
                }
            }
            // clear 清空历史（代替clear命令）
            if (StringUtils.isNotBlank(text)
                    && InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.containsKey(text.substring(1))
                    && InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.get(text.substring(1)).getActionCommand()
                    .startsWith("action:")) {
                String actionId = InputConstants.CONTEXT_SUGGEST_PROMPT_MAP.get(text.substring(1)).getActionCommand().substring("action:".length());
                if (ActionConstants.TRIGGER_COSY_CLEAR_HISTORY_ACTION.equals(actionId)) {
                    // The clear-history shortcut clears the chat with a new random request id
                    // instead of sending the text.
                    clearChat(initInput.getChatContext().getSessionId(), UUID.randomUUID().toString());
                    return;
                }
            }
            // new task 开启新任务（代替new_task命令）
            if (StringUtils.isNotBlank(text)
                    && InputConstants.NEW_TASK_SUGGEST_PROMPT_MAP.containsKey(text.substring(1))
                    && InputConstants.NEW_TASK_SUGGEST_PROMPT_MAP.get(text.substring(1)).getActionCommand()
                    .startsWith("action:")) {
                // The new-task shortcut publishes a create-new-chat event on the project message
                // bus and sends nothing.
                project.getMessageBus().syncPublisher(QoderCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION)
                        .createNewChat(null);
                return;
            }
        }

        // Every question that reaches this point is sent as free input.
        input.setChatTask(ChatTaskEnum.FREE_INPUT.name());
        inputPanel.resetRecentQueryIndex();
        RecentQueryUtil.addRecentComplexQuery(project, input.getChatAskInput());
        input.setQuestion(text);
        SimpleTextDto simpleTextDto = new SimpleTextDto();
        simpleTextDto.setText(text);
        input.setQuestionObject(simpleTextDto);

        // A first round needs a chat history whose ask-answer list is empty; a null history is not
        // treated as a first round.
        boolean isFirstRoundChat =
                input.getChatHistory() != null && CollectionUtils.isEmpty(input.getChatHistory().getAskAnswerList());
        boolean containsCode = input.getChatContext() != null
                && StringUtils.isNotBlank(input.getChatContext().getSourceCode())
                && StringUtils.isNotBlank(input.getChatContext().getFilePath());
        // 仅记录首轮聊天的上下文代码
        if (isFirstRoundChat && containsCode) {
            questionCodeWithExt = CodeWithExt.builder().content(input.getChatContext().getSourceCode())
                    .filePath(input.getChatContext().getFilePath())
                    .ext(FileUtil.getPathExt(input.getChatContext().getFilePath())).build();
        }

        TelemetryService.getInstance()
                .telemetryChatTask(project, TrackEventTypeEnum.CHAT_FREE_INPUT, requestId,
                        input.getChatContext().getSessionId(), ChatTaskEnum.FREE_INPUT.getName(), input,
                        sessionTypeEnum.getTelemetryType());
        // The same text is used for both the question and its displayed form.
        prepareAndAsynchronousChat(input, text, text, requestId);
        // The session's request id is updated only after the chat has been dispatched with the
        // current requestId.
        ChatSessionUtil.updateRequestId(sessionTypeEnum.getType());
    }

    protected boolean needShowWorkingSpacePanel() {
        // True only when the panel exists, is not on screen and holds at least one file.
        return workingSpacePanel != null && !workingSpacePanel.isShowing() && 0 != workingSpacePanel.getFileCount();
    }

    @Override
    protected void processStepCallback(String requestId, String sessionId, ChatStep chatStep) {
        // After each agent step the working-space panel is shown again if files have appeared.
        super.processStepCallback(requestId, sessionId, chatStep);
        checkIfNeedShowWorkingSpacePanel();
    }

    protected void checkIfNeedShowWorkingSpacePanel() {
        // 工作空间有文件时，重新显示工作空间面板
        if (needShowWorkingSpacePanel()) {
            workingSpacePanel.setVisible(true);
            workingSpacePanel.revalidate();
            workingSpacePanel.repaint();
        }
    }

    @Override
    public void reloadTodoViewPanel(List<TaskItem> taskItems)  {
        chatViewPanel.getTodoViewPanel().reloadTaskTree(taskItems);
        chatViewPanel.setVisible(true);
        chatViewPanel.getTodoViewPanel().setVisible(true);
        chatViewPanel.revalidate();
        chatViewPanel.repaint();
    }

    /**
     * 最后一项任务收尾/总结/清空当前的任务
     */
    @Override
    public void summaryTodoViewPanel(){
        if (chatViewPanel.getTodoViewPanel().isVisible()){
            chatViewPanel.getTodoViewPanel().summaryTask();
            chatViewPanel.revalidate();
            chatViewPanel.repaint();
        }
    }
}
