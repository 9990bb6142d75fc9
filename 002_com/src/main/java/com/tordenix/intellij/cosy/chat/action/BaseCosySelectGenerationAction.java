/*
 * Base for editor actions that send a chat task to the plugin's tool window. actionPerformed
 * expands the selected code to whole lines and puts it, with its line range, into a ChatContext.
 * It then reads or builds a ChatAskInput, lets subclass hooks veto or adjust the task, and records
 * a telemetry event. Last, it publishes a GenerateInput on the AnyGenerateNotifier topic, first
 * creating the tool window or its main content if either is missing. Subclasses must supply
 * getChatTaskEnum; every other hook has a default.
 */
package com.tordenix.intellij.cosy.chat.action;

import com.tordenix.intellij.cosy.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.cosy.chat.enums.TaskDefinitionTypeEnum;
import com.tordenix.intellij.cosy.chat.enums.TriggerPlaceEnum;
import com.tordenix.intellij.cosy.chat.model.ChatAskInput;
import com.tordenix.intellij.cosy.chat.model.ChatContext;
import com.tordenix.intellij.cosy.chat.model.Position;
import com.tordenix.intellij.cosy.chat.model.Range;
import com.tordenix.intellij.cosy.common.CosyCacheKeys;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.search.enums.SearchActionTypeEnum;
import com.tordenix.intellij.cosy.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.search.result.SearchContext;
import com.tordenix.intellij.cosy.service.TelemetryService;
import com.tordenix.intellij.cosy.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.LingmaToolWindowPanel;
import com.tordenix.intellij.cosy.ui.search.SearchToolWindowFactory;
import com.tordenix.intellij.cosy.ui.search.enums.OperationEnum;
import com.tordenix.intellij.cosy.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.ChatInputElement;
import com.tordenix.intellij.cosy.ui.search.model.GenerateInput;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.cosy.ui.search.topic.AnyGenerateNotifier;
import com.tordenix.intellij.cosy.util.AuthStatusUtil;
import com.tordenix.intellij.cosy.util.ChatSessionUtil;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.LoginUtil;
import com.tordenix.intellij.cosy.util.PsiUtils;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ReadAction;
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

import icons.CommonIcons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 基础代码生成类Action
 */
public abstract class BaseCosySelectGenerationAction extends AnAction implements UpdateInBackground {

    private static Logger log = Logger.getInstance(BaseCosySelectGenerationAction.class);
    /**
     * Compared with the result of getCodeLines: a selection of 1000 lines passes, and one of 1001
     * lines is refused with a notification.
     */
    public static final int MAX_SELECTION_CODE_LINES = 1000;

    /**
     * 触发渠道对应的埋点事件类型
     */
    public static Map<String, TrackEventTypeEnum> PLACE_EVENT_TYPE_MAPPING = new HashMap<String, TrackEventTypeEnum>() {
        private static final long serialVersionUID = 4215657320805394643L;

        {
            // Keys are action place names. actionPerformed maps any place not listed here to
            // CHAT_TRIGGER_RIGHT_CLICK.
            put(TriggerPlaceEnum.EDITOR_POPUP.getName(), TrackEventTypeEnum.CHAT_TRIGGER_RIGHT_CLICK);
            put(TriggerPlaceEnum.TOOL_WINDOW.getName(), TrackEventTypeEnum.CHAT_TRIGGER_QUICK_BUTTON);
            put(TriggerPlaceEnum.MENU_POPUP.getName(), TrackEventTypeEnum.CHAT_TRIGGER_METHOD);
            put(TriggerPlaceEnum.ASK_INPUT_PANEL.getName(), TrackEventTypeEnum.CHAT_TRIGGER_ASK_PANEL);
        }
    };

    /**
     * Stops early when there is no project, when required code is missing, when the selection is
     * over the line limit, or when checkCommandContext refuses. Otherwise it ends by dispatching
     * the request later on the UI thread.
     */
    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Editor editor = e.getData(PlatformDataKeys.EDITOR);
        final Project project = e.getProject();
        if (project == null) {
            BaseCosySelectGenerationAction.log.error("Cannot find project in BaseCosySelectGenerationAction.");
            return;
        }

        ChatContext chatContext = null;
        if (null == editor) {
            //编辑器为空,尝试获取当前选中的编辑器
            editor = EditorUtil.getSelectedEditorSafely(project);
            if (null == editor) {
                //没有背景编辑器,主动向 ChatContext 传入空值等待使用
                chatContext = buildChatContext(project, null, null, null, null);
            }
        } else {
            //编辑器不为空,构建chatContext上下文
            final SelectionModel selectionModel = editor.getSelectionModel();

            // The PSI file is read inside a read action, because PSI access needs read access.
            PsiFile psiFile = ReadAction.compute(() -> {
                return e.getData(CommonDataKeys.PSI_FILE);
            });
            if (null == psiFile) {
                //未读取到psi file, 尝试从document 中获取
                psiFile = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
            }

            // The selection ends come back as visual positions, so they are turned into logical
            // lines before document offsets are used.
            EditorUtil.SelectionModelInfo modelInfo = EditorUtil.getSelectionModelInfo(selectionModel);
            String code = modelInfo.getSelectedText();
            VisualPosition visualStartPosition = modelInfo.getSelectionStartPosition();
            VisualPosition visualEndPosition = modelInfo.getSelectionEndPosition();
            Range range = null;
            if (visualStartPosition != null && visualEndPosition != null && StringUtils.isNotEmpty(code)) {
                int startLine = editor.visualToLogicalPosition(visualStartPosition).line;
                int startCharacter = 0;
                int endLine = editor.visualToLogicalPosition(visualEndPosition).line;
                int endCharacter = editor.getDocument().getLineEndOffset(endLine)
                        - editor.getDocument().getLineStartOffset(endLine);
                // code预处理，全行选中
                code = editor.getDocument().getText(
                        new TextRange(editor.getDocument().getLineStartOffset(startLine),
                                editor.getDocument().getLineEndOffset(endLine)));

                range = Range.builder()
                        .start(Position.builder().line(startLine).character(startCharacter).build())
                        .end(Position.builder().line(endLine).character(endCharacter).build()).build();
            }
            // A selection made only of whitespace counts as no code.
            boolean hasSelectedCode = StringUtils.isNotBlank(code);
            // 某些Action不需要检查代码 && 当前代码为空
            if (needCheckCode() && !hasSelectedCode) {
                NotificationFactory.showInfoNotification(project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
                return;
            }

            // 检查code是否超过1000行
            if(checkAndNotifySelectedTextLines(project, code)){
                return;
            }

            // The context holds the whole file text plus the expanded selection and its range;
            // sessionId is left null by buildChatContext.
            chatContext = buildChatContext(project, psiFile, code, selectionModel, range);
        }

        // 构建chatInput
        ChatAskInput chatAskInput = getChatAskInput(e);

        // 需要检查代码且存在编辑器,输入中没有带行号的有效tag时,手动补充当前文件tag
        if(needCheckCode() && editor != null) {
            List<ChatContextTag> contextTags = chatAskInput.getContextTags();
            // A tag that has a start line and is actually valid counts as an existing code
            // reference. A tag for the editor's active file is appended only when no such tag
            // exists.
            if(contextTags.stream().noneMatch(v -> v.getStatLine() != null && v.getActualValid())) {
                ActiveFileInfo activeFileInfo = ActiveFileInfo.getFromEditor(editor);
                ChatContextTag activeFileContextTag = ChatContextTag.buildFromActiveFileInfo(activeFileInfo);
                // buildFromActiveFileInfo can return null, and then no tag is added.
                if(activeFileContextTag != null) {
                    contextTags = chatAskInput.getContextTags();
                    if (contextTags == null) {
                        contextTags = new ArrayList<>();
                    }
                    contextTags.add(activeFileContextTag);
                    chatAskInput.setContextTags(contextTags);
                }
            }
        }

        // By default this is the task enum's name, and subclasses may compute it from the input.
        String chatTask = getChatTask(chatAskInput);
        // 命令行上下文检查
        if(!checkCommandContext(project, chatContext, chatAskInput, chatTask)){
            return;
        }

        GenerateInput genInput = new GenerateInput(getQuestion(chatAskInput), chatTask, chatContext, chatAskInput);
        String taskType = getTaskDefinitionType();
        // 自定义任务时，从自定义提示中获取任务定义类型
        if (chatTask != null) {
            // A custom prompt whose id equals chatTask replaces the default task definition type,
            // but only when it sets a type of its own. When several prompts match, the first one
            // in the map's iteration order is used.
            SuggestPrompt matchedPrompt = InputConstants.CUSTOM_SUGGEST_PROMPT_MAP.values().stream()
                    .filter(sp -> chatTask.equals(sp.getId()))
                    .findFirst().orElse(null);
            if (matchedPrompt != null && matchedPrompt.getTaskDefinitionType() != null) {
                taskType = matchedPrompt.getTaskDefinitionType();
            }
        }
        genInput.setTaskDefinitionType(taskType);
        ChatTaskExtra extra = getExtra(chatAskInput);
        genInput.setExtra(extra);

        // Every request gets a clear-and-add operation with the right-click trigger type, whatever
        // place the action was invoked from.
        SearchContext context = new SearchContext(OperationEnum.CLEAR_AND_ADD.text, SearchActionTypeEnum.RIGHT_CLICK_TRIGGER.getType());

        // 会话类型
        SessionTypeEnum sessionType = LingmaToolWindowPanel.getBySessionTab(genInput.getSessionTab());

        // 生成对应会话类型的requestId
        String requestId = ChatSessionUtil.getRequestId(sessionType.getType());

        // 获取埋点 event type
        TrackEventTypeEnum eventType = PLACE_EVENT_TYPE_MAPPING.getOrDefault(e.getPlace(),
                TrackEventTypeEnum.CHAT_TRIGGER_RIGHT_CLICK);
        // The requestId depends on the session type, which comes from the session tab of genInput.
        // The event type depends on e.getPlace().
        TelemetryService.getInstance().telemetryChatTask(project,
                eventType,
                requestId,
                chatContext.getSessionId(),
                chatTask,
                genInput,
                sessionType.getTelemetryType());

        CosyCacheKeys.NEED_INIT_WELCOME_WINDOW.set(project, false);
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        // When the plugin window does not exist yet, it is registered as a closable window
        // anchored on the right and then looked up again.
        if (toolWindow == null) {
            ToolWindowManager.getInstance(project).registerToolWindow(
                    RegisterToolWindowTask.closable(Constants.PLUGIN_NAME, CommonIcons.AI, ToolWindowAnchor.RIGHT)
            );
            toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        }
        // An effectively final copy, so the lambda below can capture it.
        ToolWindow finalToolWindow = toolWindow;
        // The UI work runs later on the event thread. When the main content is missing, publishing
        // is handed to createSearchMainPanelAndGenerateContentForm as a callback to run once the
        // panel is made. Otherwise the window is shown and the request is published at once with a
        // synchronous publisher.
        ApplicationManager.getApplication().invokeLater(() -> {
            if (finalToolWindow != null) {
                if (finalToolWindow.getContentManager().findContent(I18NConstant.MAIN_CONTENT_NAME) == null) {
                    SearchToolWindowFactory.createSearchMainPanelAndGenerateContentForm(
                            project,
                            finalToolWindow,
                            (mainProject) -> mainProject.getMessageBus().syncPublisher(AnyGenerateNotifier.ANY_GENERATE_NOTIFICATION)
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
     * Uses a ChatAskInput found under the "ask.input" data key when there is one. Otherwise it
     * builds one from the task enum: a TaskChatAskTag element when CHAT_TASK_QUERY_MAP has
     * non-blank text for the task name, followed by a text element when the task is
     * TERMINAL_EXPLAIN_FIX. If neither applies, it returns null.
     */
    private ChatAskInput getChatAskInput(@NotNull AnActionEvent e) {
        // 获取ai action中的chatInput
        Object askDataObj = e.getDataContext().getData("ask.input");
        // Any object under this key that is not a ChatAskInput makes the cast throw
        // ClassCastException.
        ChatAskInput chatAskInput = askDataObj == null ? null : (ChatAskInput) askDataObj;
        Project project = e.getProject();
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        String userId = "";
        if (!AuthStatusUtil.isNotLogin(authStatus)) {
            userId = authStatus.getId();
        }
        if (chatAskInput == null) {
            // 根据 chatTaskEnum 获取规则content
            String chatTask = getChatTaskEnum().getName();
            String text = InputConstants.CHAT_TASK_QUERY_MAP.get(chatTask);
            ChatAskTag tag = null;
            if (StringUtils.isNotBlank(text)) {
                tag = new TaskChatAskTag(chatTask, text);
            }
            //终端代码诊断（explain） 指令
            String inputText = null;
            // Only the terminal explain-fix task gets a localized display prompt as extra text.
            if(chatTask.equals(ChatTaskEnum.TERMINAL_EXPLAIN_FIX.getName())){
                inputText = CosyBundle.message("terminal.explain.fix.display.prompt");
            }
            // When both exist, the tag element goes first and the text element second.
            if (tag != null) {
                //tag块构建
                ChatInputElement tagElement = new ChatInputElement(null, tag, "tag");
                List<ChatInputElement> elements = new ArrayList<>();
                elements.add(tagElement);
                //text指令块构建
                if(StringUtils.isNotBlank(inputText)){
                    ChatInputElement textElement = new ChatInputElement(inputText, null, "text");
                    elements.add(textElement);
                }
                //整体构建
                chatAskInput = new ChatAskInput();
                chatAskInput.setChatInputElements(elements);
            }else if(StringUtils.isNotBlank(inputText)){
                // With no query tag, the input holds only the text element.
                ChatInputElement textElement = new ChatInputElement(inputText, null, "text");
                List<ChatInputElement> elements = new ArrayList<>();
                elements.add(textElement);
                //整体构建
                chatAskInput = new ChatAskInput();
                chatAskInput.setChatInputElements(elements);
            }
        }
        return chatAskInput;
    }

    /**
     * filePath is the presentable URL of the file's virtual file, or null. fileCode is the full
     * PSI text, and localeLanguage is the language code of the JVM default locale, such as "en".
     */
    protected ChatContext buildChatContext(Project project, PsiFile psiFile,
                                           String code, SelectionModel selectionModel, Range range) {
        return ChatContext.builder().fileLanguage(FileUtil.getLanguageFileType(project))
                .filePath(psiFile == null || psiFile.getVirtualFile() == null ? null : psiFile.getVirtualFile().getPresentableUrl())
                .fileCode(psiFile == null ? null : psiFile.getText())
                .sessionId(null)
                .range(range)
                .sourceCode(code)
                .localeLanguage(Locale.getDefault().getLanguage()).build();
    }

    /**
     * 是否需要检查选中的代码
     *
     * @return 是否检查code
     */
    protected boolean needCheckCode() {
        // A subclass returns false so it can run with no selection; that also skips adding the
        // active-file tag in actionPerformed.
        return true;
    }

    /**
     * Returns true after showing the over-limit notice, and the caller then abandons the action.
     */
    protected boolean checkAndNotifySelectedTextLines(Project project, String code) {
        if (getCodeLines(code) > MAX_SELECTION_CODE_LINES) {
            NotificationFactory.showInfoNotification(project,
                    String.format(I18NConstant.CHAT_NOTIFY_SELECTION_LINE_EXCEED, MAX_SELECTION_CODE_LINES));
            return true;
        }
        return false;
    }

    private boolean containsCode(Project project, PsiFile psiFile, String code, SelectionModel selectionModel) {
        return PsiUtils.containsCode(project, psiFile, selectionModel);
    }

    /**
     * Lines are counted by splitting on newlines, and blank or null code counts as one line.
     * String.split drops trailing empty parts, so "a\nb\n" gives 2.
     */
    protected int getCodeLines(String code){
        if(StringUtils.isBlank(code)){
            return 1;
        }
        return code.split("\n").length;
    }

    /**
     * 获取当前用户taskInput缓存key
     */
    private String getTaskInputKey(String userId, String chatTask) {
        // Joins the two values with a colon; for example, user 42 and task t give "42:t".
        return userId + ":" + chatTask;
    }

    /**
     * The task enum supplies the default task name, the question text and the query lookup key.
     */
    protected abstract ChatTaskEnum getChatTaskEnum();

    /**
     * By default the question is the enum's display text, whatever the input holds.
     */
    protected String getQuestion(ChatAskInput chatAskInput) {
        return getChatTaskEnum().getDisplayText();
    }

    protected String getChatTask(ChatAskInput chatAskInput) {
        return getChatTaskEnum().getName();
    }

    protected Boolean checkCommandContext(Project project, ChatContext chatContext, ChatAskInput chatAskInput, String chatTask) {
        return true;
    }

    /**
     * This default can still be replaced in actionPerformed by a matching custom prompt.
     */
    protected String getTaskDefinitionType() {
        return TaskDefinitionTypeEnum.SYSTEM_COMMAND.getType();
    }

    /**
     * No extra is attached unless a subclass overrides this.
     */
    protected ChatTaskExtra getExtra(ChatAskInput chatAskInput) {
        return null;
    }

    /**
     * Passed to anyGenerate; by default every request asks for the existing context to be cleared.
     */
    protected Boolean needClearContext(String chatTask) {
        return true;
    }
}
