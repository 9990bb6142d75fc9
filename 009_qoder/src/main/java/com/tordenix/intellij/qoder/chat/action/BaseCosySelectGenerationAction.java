/*
 * Base for editor actions that turn the current selection into a chat generation request.
 * actionPerformed resolves the editor, project and PSI file, widens the selection to whole lines,
 * applies the selection and line-count rules, then builds a ChatContext and a GenerateInput from
 * overridable hooks: task, question, task type, extra, command check and clear-context flag. It
 * records telemetry keyed by where the action was triggered. Then, on the UI thread, it opens or
 * creates the plugin tool window and publishes the request on the AnyGenerateNotifier topic.
 * Subclasses must supply getChatTaskEnum and may override the other hooks.
 */
package com.tordenix.intellij.qoder.chat.action;

import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.qoder.chat.enums.TriggerPlaceEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatContext;
import com.tordenix.intellij.qoder.chat.model.Position;
import com.tordenix.intellij.qoder.chat.model.Range;
import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.qoder.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.search.result.SearchContext;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.qoder.ui.search.enums.OperationEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.qoder.util.AuthStatusUtil;
import com.tordenix.intellij.qoder.util.ChatSessionUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.wm.RegisterToolWindowTask;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * UpdateInBackground lets the platform call update off the event dispatch thread, so overriding
 * update methods must not touch UI state.
 */
public abstract class BaseCosySelectGenerationAction extends AnAction implements UpdateInBackground {
    private static Logger log = Logger.getInstance(BaseCosySelectGenerationAction.class);
    /**
     * Callers that put a ChatAskInput under this key in the event's data context supply prefilled
     * input; when it is absent, getChatAskInput builds a default one.
     */
    private static final DataKey<ChatAskInput> KEY_ASK_INPUT = DataKey.create("ask.input");
    /**
     * Upper bound used by checkAndNotifySelectedTextLines; a selection of 1001 lines or more is
     * rejected with a notification.
     */
    public static final int MAX_SELECTION_CODE_LINES = 1000;

    /**
     * key trigger place name.
     * value track event type.
     */
    public static Map<String, TrackEventTypeEnum> PLACE_EVENT_TYPE_MAPPING = new HashMap<String, TrackEventTypeEnum>() {
        // Needed because the double-brace initializer creates an anonymous subclass of the
        // serializable HashMap.
        private static final long serialVersionUID = 4215657320805394643L;
        {
            // Keys are compared with AnActionEvent.getPlace() in actionPerformed; any place not
            // listed falls back to the right-click event type there.
            put(TriggerPlaceEnum.EDITOR_POPUP.getName(), TrackEventTypeEnum.CHAT_TRIGGER_RIGHT_CLICK);
            put(TriggerPlaceEnum.TOOL_WINDOW.getName(), TrackEventTypeEnum.CHAT_TRIGGER_QUICK_BUTTON);
            put(TriggerPlaceEnum.MENU_POPUP.getName(), TrackEventTypeEnum.CHAT_TRIGGER_METHOD);
            put(TriggerPlaceEnum.ASK_INPUT_PANEL.getName(), TrackEventTypeEnum.CHAT_TRIGGER_ASK_PANEL);
        }
    };

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Editor editor = e.getData(PlatformDataKeys.EDITOR);
        Project project = e.getProject();
        if (editor == null) {
            // Falls back to the currently selected editor when the event carries none, for example
            // when the action is triggered outside an editor.
            editor = EditorUtil.getSelectedEditorSafely(project);
            if (editor == null) {
                NotificationFactory.showInfoNotification(project, CosyBundle.message("chat.ask.editor.empty"));
                return;
            }
        }
        // Checked after the editor lookup, so a missing editor is reported to the user even when
        // the project is null.
        if (project == null) {
            log.error("Cannot find project in BaseCosySelectGenerationAction.");
            return;
        }
        SelectionModel selectionModel = editor.getSelectionModel();
        PsiFile psiFile = e.getData(CommonDataKeys.PSI_FILE);
        if (psiFile == null) {
            // Derives the PSI file from the editor's document when the event does not carry it; it
            // may still be null, which buildChatContext tolerates.
            psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        }
        EditorUtil.SelectionModelInfo info = EditorUtil.getSelectionModelInfo(selectionModel);
        String code = info.getSelectedText();
        VisualPosition visualStartPosition =  info.getSelectionStartPosition();
        VisualPosition visualEndPosition = info.getSelectionEndPosition();
        Range range = null;
        if (visualStartPosition != null && visualEndPosition != null && StringUtils.isNotEmpty(code)) {
            int startLine = editor.visualToLogicalPosition(visualStartPosition).line;
            int startCharacter = 0;
            int endLine = editor.visualToLogicalPosition(visualEndPosition).line;
            // The end character is the length of the end line, measured from its start offset to
            // its end offset.
            int endCharacter = editor.getDocument().getLineEndOffset(endLine) - editor.getDocument().getLineStartOffset(endLine);
            code = editor.getDocument().getText(new TextRange(editor.getDocument().getLineStartOffset(startLine), editor.getDocument().getLineEndOffset(endLine)));
            range = Range.builder().start(Position.builder().line(startLine).character(startCharacter).build())
                .end(Position.builder().line(endLine).character(endCharacter).build()).build();
        }

        Boolean hasSelectedCode = false;
        // Blank text, such as whitespace-only lines, counts as no selection even when the range
        // above was set.
        if(StringUtils.isNotBlank(code)){
            hasSelectedCode = true;
        }
        // needCheckCode is true by default, so actions require a selection unless a subclass
        // returns false.
        if (needCheckCode() && !hasSelectedCode) {
            NotificationFactory.showInfoNotification(project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
            return;
        }
        // A true result means the user was already notified, so the action just stops.
        if (checkAndNotifySelectedTextLines(project, code)) {
            return;
        }
        ChatContext chatContext = buildChatContext(project, psiFile, code, selectionModel, range);
        ChatAskInput chatAskInput = getChatAskInput(e);
        // The active file is added as a context tag only when no existing tag has a start line and
        // is actually valid, which keeps a selection-based tag from being duplicated. A context
        // tag list is created if the input has none.
        if (needCheckCode() && (chatAskInput.getContextTags() == null || chatAskInput.getContextTags().stream()
            .noneMatch(tag -> tag.getStatLine() != null && tag.getActualValid()))) {
            ChatContextTag chatContextTag = ChatContextTag.buildFromActiveFileInfo(ActiveFileInfo.getFromEditor(editor));
            if (chatContextTag != null) {
                List<ChatContextTag> contextTags = chatAskInput.getContextTags();
                if (contextTags == null) {
                    contextTags = new ArrayList<>();
                }
                contextTags.add(chatContextTag);
                chatAskInput.setContextTags(contextTags);
            }
        }

        String chatTask = getChatTask(chatAskInput);
        // Subclasses can veto the request here after the context is built; a false result ends the
        // action without telemetry or UI changes.
        if (!checkCommandContext(project, chatContext, chatAskInput, chatTask)) {
            return;
        }
        GenerateInput genInput = new GenerateInput(getQuestion(chatAskInput), chatTask, chatContext, chatAskInput);
        String taskType = getTaskDefinitionType();
        genInput.setTaskDefinitionType(taskType);
        ChatTaskExtra taskExtra = getExtra(chatAskInput);
        genInput.setExtra(taskExtra);
        // Publishing this context asks the receiver to clear and then add, tagged as a right-click
        // trigger whatever the real place was.
        SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text,
            SearchActionTypeEnum.RIGHT_CLICK_TRIGGER.getType());
        SessionTypeEnum sessionType = QoderToolWindowPanel.getBySessionTab(genInput.getSessionTab());
        // The request id depends on the session type derived from the generate input's session
        // tab, and the same id goes to telemetry and to the published request.
        String requestId = ChatSessionUtil.getRequestId(sessionType.getType());
        TrackEventTypeEnum eventType = PLACE_EVENT_TYPE_MAPPING.getOrDefault(e.getPlace(), TrackEventTypeEnum.CHAT_TRIGGER_RIGHT_CLICK);
        // Telemetry is sent before the tool window is touched, so it is recorded even if the UI
        // step later finds no tool window.
        TelemetryService.getInstance().telemetryChatTask(project,
            eventType,
            requestId, chatContext.getSessionId(), chatTask, genInput, sessionType.getTelemetryType());

        // 设置不显示ChatBot的开屏页
        CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, false);
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow == null) {
            // Registers a closable window anchored on the right when the plugin window is not
            // registered yet, then looks it up again because registration's own return value is
            // not kept.
            ToolWindowManager.getInstance(project).registerToolWindow(RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT));
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }
        final ToolWindow finalToolWindow = toolWindow;
        // Tool window content must be changed on the UI thread, and this action may be running
        // elsewhere.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (finalToolWindow != null) {
                // When the main content does not exist yet, publishing is deferred to the creation
                // callback so the panel exists before it receives the request; otherwise the
                // window is shown and the request is published right away on the project bus.
                if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(project, finalToolWindow,
                        target -> target.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)
                            .anyGenerate(context, genInput, requestId, needClearContext(chatTask)));
                } else {
                    SearchToolWindowFactory.showToolWindow(project);
                    project.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)
                        .anyGenerate(context, genInput, requestId, needClearContext(chatTask));
                }
            }
        });
    }

    /**
     * 获取输入数据
     *
     * @param e
     * @return 输入数据
     */
    private ChatAskInput getChatAskInput(@NotNull AnActionEvent e) {
        // Returns null when the context holds no input and the task has neither a query tag nor a
        // display prompt. Otherwise it returns a new input whose elements are the task tag
        // followed by optional text, or the text alone.
        ChatAskInput chatAskInput = (ChatAskInput) e.getDataContext().getData(KEY_ASK_INPUT);
        Project project = e.getProject();
        AuthStatus status = LoginUtil.getAuthStatusCacheFirst(project);
        String userId = "";
        if (!AuthStatusUtil.isNotLogin(status)) {
            userId = status.getId();
        }
        if (chatAskInput == null) {
            String chatTask = getChatTaskEnum().getName();
            // The task name is looked up in CHAT_TASK_QUERY_MAP; a blank or missing entry means no
            // tag element.
            String text = InputConstants.CHAT_TASK_QUERY_MAP.get(chatTask);
            ChatAskTag tag = null;
            if (StringUtils.isNotBlank(text)) {
                tag = new TaskChatAskTag(chatTask, text);
            }
            String inputText = null;
            // Only the terminal explain-and-fix task gets a visible prompt text element.
            if (chatTask.equals(ChatTaskEnum.TERMINAL_EXPLAIN_FIX.getName())) {
                inputText = CosyBundle.message("terminal.explain.fix.display.prompt");
            }
            if (tag != null) {
                ChatInputElement tagElement = new ChatInputElement(null, tag, "tag");
                List<ChatInputElement> elements = new ArrayList<>();
                elements.add(tagElement);
                if (StringUtils.isNotBlank(inputText)) {
                    ChatInputElement textElement = new ChatInputElement(inputText, null, "text");
                    elements.add(textElement);
                }
                chatAskInput = new ChatAskInput();
                chatAskInput.setChatInputElements(elements);
            } else if (StringUtils.isNotBlank(inputText)) {
                ChatInputElement textElement = new ChatInputElement(inputText, null, "text");
                List<ChatInputElement> elements = new ArrayList<>();
                elements.add(textElement);
                chatAskInput = new ChatAskInput();
                chatAskInput.setChatInputElements(elements);
            }
        }
        return chatAskInput;
    }

    protected ChatContext buildChatContext(Project project, PsiFile psiFile, String code, SelectionModel selectionModel,
                                           Range range) {
        // The file language comes from the project rather than the PSI file. The path is set only
        // when both the PSI file and its virtual file exist, fileCode holds the whole file text,
        // and the session id is left null.
        return ChatContext.builder().fileLanguage(FileUtil.getLanguageFileType(project))
            .filePath(psiFile != null && psiFile.getVirtualFile() != null ?
                psiFile.getVirtualFile().getPresentableUrl() : null)
            .fileCode(psiFile == null ? null : psiFile.getText()).sessionId(null).range(range)
            .sourceCode(code)
            .localeLanguage(Locale.getDefault().getLanguage()).build();
    }

    /**
     * Subclasses return false to let the action run with an empty selection and without adding the
     * active file tag.
     */
    protected boolean needCheckCode() {
        return true;
    }

    /**
     * Returns true after notifying when the selection has too many lines, which tells the caller
     * to abort.
     */
    protected boolean checkAndNotifySelectedTextLines(Project project, String code) {
        if (getCodeLines(code) > MAX_SELECTION_CODE_LINES) {
            NotificationFactory.showInfoNotification(project, String.format(
                I18NConstant.CHAT_NOTIFY_SELECTION_LINE_EXCEED, MAX_SELECTION_CODE_LINES));
            return true;
        }
        return false;
    }

    private boolean containsCode(Project project, PsiFile psiFile, String code, SelectionModel selectionModel) {
        return PsiUtils.containsCode(project, psiFile, selectionModel);
    }

    /**
     * 计算选中代码行数.
     *
     * @param code 选中代码.
     * @return 代码行数.
     */
    protected int getCodeLines(String code) {
        // Blank input counts as one line, so an empty selection never exceeds the limit.
        if (StringUtils.isBlank(code)) {
            return 1;
        }
        // String.split drops trailing empty strings, so "a\nb\n" counts as 2 lines and not 3.
        return code.split("\n").length;
    }

    private String getTaskInputKey(String userId, String chatTask) {
        return userId + ":" + chatTask;
    }

    /**
     * 获取子类任务类型
     * @return 子类任务类型
     */
    protected abstract ChatTaskEnum getChatTaskEnum();

    /**
     * 获取问题描述
     *
     * @return 问题描述
     */
    protected String getQuestion(ChatAskInput chatAskInput) {
        // By default the input is ignored and the task's display text is used as the question.
        return getChatTaskEnum().getDisplayText();
    }

    /**
     * 获取任务编码
     *
     * @return 任务编码
     */
    protected String getChatTask(ChatAskInput chatAskInput) {
        // The returned name is what telemetry, checkCommandContext and needClearContext receive.
        return getChatTaskEnum().getName();
    }

    /**
     * 校验命令上下文,如果校验失败, 则拦截不执行命令.
     * @param project
     * @param chatContext.
     */
    protected Boolean checkCommandContext(Project project, ChatContext chatContext, ChatAskInput chatAskInput, String chatTask) {
        // By default every command is allowed.
        return true;
    }

    /**
     * 命令类型，用于区分走哪个agent开发的能力
     */
    protected String getTaskDefinitionType() {
        // Defaults to the system command type; subclasses override it to route the request
        // differently.
        return TaskDefinitionTypeEnum.System_COMMAND.getType();
    }

    /**
     * 额外参数
     */
    protected ChatTaskExtra getExtra(ChatAskInput chatAskInput) {
        // No extra task parameters by default, so GenerateInput's extra is null.
        return null;
    }

    protected Boolean needClearContext(String chatTask) {
        // By default the receiver is told to clear the existing chat context before handling this
        // request.
        return true;
    }
}
