/*
 * Handles what happens when the user picks an entry in the chat input's suggestion popup, and
 * sends the popup's keyboard navigation through the text area. The constructor builds the popup
 * with triggerChooserSuggestPromptSelection as its selection callback, then attaches the key
 * listener. A selection takes one of three paths. Prompts with an action command run that command
 * directly. "context" prompts go through triggerAddContextTag and prepareAndCheckBeforeAdd, then
 * into addContextTag or addInputAndContextTag. Anything else becomes an ask tag through addTag,
 * after which context tags are pruned per agent. All UI changes go through the input main panel of
 * the shared ChatInputContext.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.chat.enums.AgentTagEnum;
import com.tordenix.intellij.cosy.constants.ActionConstants;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.constants.ShortcutConstants;
import com.tordenix.intellij.cosy.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.cosy.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.ChatMode;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.cosy.ui.search.generate.QueryRange;
import com.tordenix.intellij.cosy.ui.search.generate.SelectedSuggestResult;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.cosy.ui.search.model.ChatContextTag;
import com.tordenix.intellij.cosy.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.cosy.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.cosy.ui.search.model.tag.ScopeChatAskTag;
import com.tordenix.intellij.cosy.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.cosy.ui.search.topic.LingmaCreateNewChatNotifier;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.FileUtil;
import com.tordenix.intellij.cosy.util.TagUtil;
import com.google.common.collect.Sets;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatInputSuggester {
    private static final Logger Log = Logger.getInstance(ChatInputSuggester.class);
    /**
     * Popup panel, created once in the constructor and exposed through a Lombok getter; the key
     * listener reads it on every key press.
     */
    @Getter
    private SuggestPromptPopupPanel suggestPromptPopupPanel;
    /**
     * Shared context that supplies the project, the input main panel and the chat panel to every
     * method here.
     */
    private ChatInputContext inputContext;

    public ChatInputSuggester(ChatInputContext inputContext) {
        this.inputContext = inputContext;
        // The popup gets the same input context, plus a method reference back into this instance,
        // so every popup selection ends in triggerChooserSuggestPromptSelection.
        this.suggestPromptPopupPanel = new SuggestPromptPopupPanel(inputContext, new ChatInputSuggestPopupListener(inputContext),
                this::triggerChooserSuggestPromptSelection);
        // Runs after the popup field is assigned, so the listener's calls on
        // suggestPromptPopupPanel never meet a null field.
        addInputPanelListener();
    }

    /**
     * popup的触发处理
     *
     * @param selectedSuggestResult
     */
    public void triggerChooserSuggestPromptSelection(SelectedSuggestResult selectedSuggestResult) {
        SuggestPrompt suggestPrompt = selectedSuggestResult.getSuggestPrompt();
        QueryRange queryRange = selectedSuggestResult.getQueryRange();
        // True only when the selection came from the context panel rather than the text area; it
        // later decides whether a context selection adds just a panel tag or also an inline tag.
        boolean triggerInContextPanel = "contextPanel".equals(selectedSuggestResult.getTriggerComponent());

        // 单个action, code action等命令
        if (suggestPrompt.getActionCommand() != null) {
            String command = suggestPrompt.getActionCommand();
            // Only commands with the "action:" prefix are handled; any other command reaches the
            // return below without effect.
            if (command.startsWith("action:")) {
                // Strips the prefix, e.g. "action:X" gives the action id "X", which is matched
                // against the constants below.
                String actionId = command.substring("action:".length());
                // 选中代码类的action以tag形式加入输入框
                if (ActionConstants.TRIGGER_SELECTION_CODE_ACTION_LIST.contains(actionId)) {
                    // Actions on selected code become task tags in the input, and then every
                    // context tag except SELECTED_CODE is cleared.
                    addTag(queryRange, new TaskChatAskTag(suggestPrompt.getId(), suggestPrompt.getText()));
                    clearContextTags(Sets.newHashSet(ChatContextTypeEnum.SELECTED_CODE));
                } else if (ActionConstants.TRIGGER_COSY_CLEAR_HISTORY_ACTION.equals(actionId)) {
                    // The session id comes from the chat panel's initial input; that session is
                    // cleared with a fresh random UUID string as the second argument, then the
                    // whole input is reset.
                    String sessionId = inputContext.getBaseChatPanel().getInitInput().getChatContext().getSessionId();
                    inputContext.getBaseChatPanel().clearChat(sessionId, UUID.randomUUID().toString());
                    inputContext.getInputMainPanel().clearAll();
                } else if (ActionConstants.TRIGGER_COSY_HELP_ACTION.equals(actionId)) {
                    inputContext.getBaseChatPanel().showHelpAnswer();
                    inputContext.getInputMainPanel().clearAll();
                } else if (ActionConstants.TRIGGER_COSY_NEW_TASK_ACTION.equals(actionId)) {
                    // Publishes synchronously on the project message bus so that subscribers
                    // create a new chat; the input panel is not cleared here.
                    inputContext.getProject().getMessageBus().syncPublisher(
                            LingmaCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION
                    ).createNewChat();
                }
            }
            // Returns whether or not the command was recognised, so a prompt carrying an action
            // command never reaches the context or ask-tag handling below.
            return;
        }

        // context tag 上下文
        if ("context".equals(suggestPrompt.getType())) {
            // The trigger flag becomes onlyContextTag: a pick from the context panel only adds a
            // panel tag, while a pick from the text area also inserts an inline tag.
            triggerAddContextTag(selectedSuggestResult, triggerInContextPanel);
            return;
        }
        // 其余作为ask tag处理
        ChatAskTag chatAskTag = ChatAskTag.buildTag(suggestPrompt.getId(), suggestPrompt.getText());
        // buildTag can return null for an id it does not map, and then nothing is added or
        // cleared.
        if (chatAskTag != null) {
            // The tag is added first, because addTag may itself prune context; the agent-specific
            // clearing below then runs on the result.
            addTag(queryRange, chatAskTag);
            // 如果是工作空间agent，则清空除选中代码和团队文档以外的所有上下文
            if (AgentTagEnum.WORKSPACE.getId().equals(chatAskTag.getId())) {
                // Workspace keeps selected code and team docs, LINGMA drops all context, terminal
                // keeps only selected code; other agents get no pruning here beyond addTag's own.
                clearContextTags(Sets.newHashSet(ChatContextTypeEnum.SELECTED_CODE, ChatContextTypeEnum.TEAM_DOCS));
            } else if (AgentTagEnum.LINGMA.getId().equals(chatAskTag.getId())) {
                clearAllContextTags();
            } else if (AgentTagEnum.TERMINAL.getId().equals(chatAskTag.getId())) {
                clearContextTags(Sets.newHashSet(ChatContextTypeEnum.SELECTED_CODE));
            }
        }
    }

    /**
     * 触发添加上下文
     *
     * @param selectedSuggestResult 被选中的建议提示结果
     * @param onlyContextTag        是否仅包含上下文标签
     */
    public void triggerAddContextTag(SelectedSuggestResult selectedSuggestResult, boolean onlyContextTag) {
        SuggestPrompt suggestPrompt = selectedSuggestResult.getSuggestPrompt();
        Map<String, Object> extraMap = suggestPrompt.getExtra();

        // A context prompt without a contextType in its extra map cannot be routed, so it is
        // logged and ignored.
        if (extraMap == null || !extraMap.containsKey("contextType")) {
            Log.warn("context type is empty");
            return;
        }

        String contextType = (String) extraMap.get("contextType");

        // 如果是打开的标签，则会将工程所有打开的文件作为context添加到ui面板上面
        if (contextType.equals("openFiles")) {
            // Expands into one selection per open file, each forced to panel-only, then removes
            // the typed query text from the input.
            addOpenFiles(selectedSuggestResult, true);
            cleanContextTag(selectedSuggestResult);
        } else {
            // 数据库上下文：非编辑模式下仅添加上下文标签
            if (suggestPrompt.getContextProvider() != null) {
                SuggestPrompt contextProvider = suggestPrompt.getContextProvider();
                // For database context the chat mode overrides the caller's flag: a null or EDIT
                // mode inserts an inline tag and a panel tag, while any other mode adds a panel
                // tag only and clears the typed query range.
                if (contextProvider.getContextName().equals(ChatContextTypeEnum.DATABASE.getType())) {
                    String chatMode = inputContext.getInputMainPanel().getChatMode();
                    if (chatMode == null || Objects.equals(chatMode, ChatMode.EDIT.getMode())) {
                        onlyContextTag = false;
                    } else {
                        onlyContextTag = true;
                        cleanContextTag(selectedSuggestResult);
                    }
                }
            }
            // 将需要的信息塞进提示类中
            suggestPrompt = prepareAndCheckBeforeAdd(selectedSuggestResult, contextType);
            if (suggestPrompt == null) {
                return;
            }
            // Writes the enriched prompt back into the caller's result object, so addContextTag
            // and addInputAndContextTag read the prepared extra values and id.
            selectedSuggestResult.setSuggestPrompt(suggestPrompt);
            if (onlyContextTag) {
                // 如果仅包含上下文标签，则逻辑跟在contextPanel上面选元素一致
                addContextTag(selectedSuggestResult);
            } else {
                addInputAndContextTag(selectedSuggestResult, contextType);
            }
        }
    }

    private void cleanContextTag(SelectedSuggestResult selectedSuggestResult) {
        QueryRange queryRange = selectedSuggestResult.getQueryRange();
        // Results built by addOpenFiles carry no query range, so nothing is cleared for them.
        if (queryRange != null) {
            inputContext.getInputMainPanel().clearContent(queryRange.getStartOffset(), queryRange.getEndOffset());
        }
    }

    private void addOpenFiles(SelectedSuggestResult selectedSuggestResult, boolean onlyContextTag) {
        Project project = inputContext.project;
        // Asks the open-files provider for prompts with an empty query string; each prompt is then
        // run back through triggerAddContextTag.
        List<SuggestPrompt> suggestPrompts = ChatContextTypeEnum.OPEN_FILES.getProvider().listSuggestPrompts(project, "");
        for (SuggestPrompt fileSuggestPrompt : suggestPrompts) {
            // Each per-file result copies only the trigger component and has no query range, so
            // its own extra map must carry contextType or it is logged and skipped.
            SelectedSuggestResult fileSuggestResult = new SelectedSuggestResult();
            fileSuggestResult.setSuggestPrompt(fileSuggestPrompt);
            fileSuggestResult.setTriggerComponent(selectedSuggestResult.getTriggerComponent());
            triggerAddContextTag(fileSuggestResult, onlyContextTag);
        }
    }

    private SuggestPrompt prepareAndCheckBeforeAdd(SelectedSuggestResult selectedSuggestResult, String contextType) {
        // 复制一份SuggestPrompt再修改
        SuggestPrompt suggestPrompt = new SuggestPrompt(selectedSuggestResult.getSuggestPrompt());
        Project project = inputContext.getProject();
        Map<String, Object> extra = suggestPrompt.getExtra();

        boolean triggerInContextPanel = "contextPanel".equals(selectedSuggestResult.getTriggerComponent());
        // Error toasts are anchored to the component the user acted in: the tags panel for
        // context-panel picks, otherwise the text area.
        JComponent jComponent = triggerInContextPanel ? inputContext.getInputMainPanel().getInputTagsPanel() : inputContext.getInputMainPanel().getTextArea();

        if (ChatContextTypeEnum.FILE.getType().equals(contextType)) {
            // 处理文件，获取文件类型
            String filePath = suggestPrompt.getId();
            if (StringUtils.isNotBlank(filePath)) {
                boolean validate = FileUtil.isValidImageFormat(filePath);
                // A file with an image extension is rewritten as image context. For example, with
                // contextType "file" the caller still takes the FILE branch in
                // addInputAndContextTag, while addContextTag reads the new extra contextType and
                // builds an IMAGE tag with filePath as its payload.
                if (validate) {
                    // 如果是图片格式，进行ex重新构造；并进行个数限制检查
                    extra.put("fileType", "image");
                    extra.put("contextType", ChatContextTypeEnum.IMAGE.getType());
                    extra.put("filePath", filePath);
                    suggestPrompt.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.IMAGE.getType()));
                    // The image limit is checked against the panel's existing image tags; when it
                    // fails, the add is refused.
                    boolean checkImageLimit = inputContext.getInputMainPanel().checkImageContextTagLimit(filePath);
                    if (!checkImageLimit) {
                        NotificationFactory.showToast(jComponent, MessageType.ERROR,
                                CosyBundle.message("suggest.prompt.popup.image.file.limit", 5));
                        return null;
                    }
                }
            }
        } else if (ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
            // Image context needs a non-blank path in extra with a valid image format, and must
            // pass the same limit check as a file rewritten as an image.
            String filePath = (String) extra.get("filePath");
            if (StringUtils.isBlank(filePath)) {
                NotificationFactory.showToast(jComponent,
                        MessageType.ERROR,
                        CosyBundle.message("suggest.prompt.popup.image.file.type.invalid"));
                return null;
            }
            boolean validate = FileUtil.isValidImageFormat(filePath);
            if (!validate) {
                NotificationFactory.showToast(jComponent,
                        MessageType.ERROR,
                        CosyBundle.message("suggest.prompt.popup.image.file.type.invalid"));
                return null;
            }
            boolean checkImageLimit = inputContext.getInputMainPanel().checkImageContextTagLimit(filePath);
            if (!checkImageLimit) {
                NotificationFactory.showToast(jComponent,
                        MessageType.ERROR,
                        CosyBundle.message("suggest.prompt.popup.image.file.limit", 5));
                return null;
            }
            // The id falls back to the file path only when the prompt has no id of its own; an
            // existing id is kept.
            if (StringUtils.isNotBlank(filePath) && StringUtils.isBlank(suggestPrompt.getId())) {
                suggestPrompt.setId(filePath);
            }
        } else if (ChatContextTypeEnum.SELECTED_CODE.getType().equals(contextType)) {
            // 处理选中代码
            suggestPrompt.setContextProvider(new SuggestPrompt(suggestPrompt));
            Editor editor = EditorUtil.getSelectedEditorSafely(inputContext.getProject());
            // With no selected editor, or no selection in it, a toast asks the user to select
            // code; a null selected text shows a project notification instead.
            if (editor == null) {
                NotificationFactory.showToast(jComponent, MessageType.ERROR, CosyBundle.message(
                        I18NConstant.CHAT_NOTIFY_SELECT_CODE));
                return null;
            }
            SelectionModel selectionModel = editor.getSelectionModel();
            if (!selectionModel.hasSelection()) {
                NotificationFactory.showToast(jComponent, MessageType.ERROR, CosyBundle.message(
                        I18NConstant.CHAT_NOTIFY_SELECT_CODE));
                return null;
            }
            String selectedText = selectionModel.getSelectedText();
            if (selectedText == null) {
                NotificationFactory.showInfoNotification(project, I18NConstant.CHAT_NOTIFY_SELECT_CODE);
                return null;
            }
            ActiveFileInfo activeFileInfo = ActiveFileInfo.getFromEditor(editor);
            // Stores the line range, path, file name and selected text in extra; addContextTag and
            // addInputAndContextTag later read startLine, endLine and fileName from here.
            extra.put("startLine", activeFileInfo.getStatLine());
            extra.put("endLine", activeFileInfo.getEndLine());
            extra.put("filePath", activeFileInfo.getFilePath());
            extra.put("fileName", activeFileInfo.getFileName());
            extra.put("selectedItemContent", selectedText);

            // The id is derived from the file path and line range, so picking the same range again
            // yields the same tag id.
            String tagId = TagUtil.getSelectCodeTagId(activeFileInfo.getFilePath(), activeFileInfo.getStatLine(), activeFileInfo.getEndLine());
            suggestPrompt.setId(tagId);
        }
        return suggestPrompt;
    }

    private void clearAllContextTags() {
        inputContext.inputMainPanel.clearAllContextTags();
    }

    private void clearContextTags(Set<ChatContextTypeEnum> reserveTagTypes) {
        // Removes context tags whose type is not in reserveTagTypes; the second argument is 0
        // here, while addTag passes 1.
        inputContext.inputMainPanel.updateContextTagsExceptReserves(reserveTagTypes, 0);
    }

    /**
     * 添加tag
     * tag不需要上下文时，仅保留当前文件上下文
     *
     * @param queryRange
     * @param tag
     */
    private void addTag(@Nullable QueryRange queryRange, @NotNull ChatAskTag tag) {
        // An end offset of 0 counts as no range, so the tag is appended; otherwise it replaces the
        // typed text, e.g. start 3 and end 7 replace the four characters typed after the trigger.
        if (queryRange != null && queryRange.getEndOffset() != 0) {
            inputContext.getInputMainPanel().addTag(queryRange.getStartOffset(), queryRange.getEndOffset(), tag);
        } else {
            inputContext.getInputMainPanel().addTag(tag);
        }
        // When the added tag needs no context, every context tag except the current file is
        // dropped.
        if (ChatAskTag.nonContext(List.of(tag))) {
            // 仅保留当前文件上下文
            inputContext.inputMainPanel.updateContextTagsExceptReserves(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE),
                    1);
        }
    }

    /**
     * 将选中建议结果中的上下文添加到上下文面板
     *
     * @param selectedSuggestResult
     */
    private void addContextTag(SelectedSuggestResult selectedSuggestResult) {
        SuggestPrompt suggestPrompt = selectedSuggestResult.getSuggestPrompt();
        addContextTag(suggestPrompt);
    }

    /**
     * 从 suggestPrompt 中添加上下文 Tag 到辅助ui上
     */
    public void addContextTag(SuggestPrompt suggestPrompt) {
        // Only "context" prompts can become panel tags; any other type is logged and ignored.
        if (!"context".equals(suggestPrompt.getType())) {
            Log.warn("dealWithContextPanel type =" + suggestPrompt.getType() + " is illegal");
            return;
        }
        Map<String, Object> extraMap = suggestPrompt.getExtra();
        if (extraMap == null || !extraMap.containsKey("contextType")) {
            Log.warn("dealWithContextPanel contextType is empty");
            return;
        }
        String contextType = (String) extraMap.get("contextType");
        ChatContextTag chatContextTag = null;
        // Each branch differs only in text, payload and line fields: file uses the id (a path) as
        // payload, image uses extra's filePath, selected code uses the file name plus its line
        // range, and any other type uses the id.
        if (ChatContextTypeEnum.FILE.getType().equals(contextType)) {
            chatContextTag = ChatContextTag.builder()
                    .id(suggestPrompt.getId())
                    .type(contextType)
                    .text(suggestPrompt.getText())
                    .payload(suggestPrompt.getId()) // 文件路径
                    .contextProvider(suggestPrompt.getContextProvider())
                    .componentType(suggestPrompt.getComponentType())
                    .extra(suggestPrompt.getExtra())
                    .sourceType(suggestPrompt.getSourceType())
                    .build();
        } else if (ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
            // Reads the path that prepareAndCheckBeforeAdd stored in extra, since the id may
            // differ from the path.
            String imageUrl = (String) extraMap.get("filePath");
            chatContextTag = ChatContextTag.builder()
                    .id(suggestPrompt.getId())
                    .type(contextType)
                    .text(suggestPrompt.getText())
                    .payload(imageUrl) // 文件路径
                    .contextProvider(suggestPrompt.getContextProvider())
                    .componentType(suggestPrompt.getComponentType())
                    .extra(suggestPrompt.getExtra())
                    .sourceType(suggestPrompt.getSourceType())
                    .build();
        } else if (ChatContextTypeEnum.SELECTED_CODE.getType().equals(contextType)) {
            // These casts rely on prepareAndCheckBeforeAdd having stored startLine and endLine as
            // Integer values.
            Integer startLine = (Integer) extraMap.get("startLine");
            Integer endLine = (Integer) extraMap.get("endLine");
            String fileName = (String) extraMap.get("fileName");
            chatContextTag = ChatContextTag.builder()
                    .id(suggestPrompt.getId())
                    .type(contextType)
                    .text(fileName)
                    .statLine(startLine)
                    .endLine(endLine)
                    .payload(suggestPrompt.getId())
                    .contextProvider(suggestPrompt.getContextProvider())
                    .componentType(suggestPrompt.getComponentType())
                    .extra(suggestPrompt.getExtra())
                    .sourceType(suggestPrompt.getSourceType())
                    .build();
        } else {
            chatContextTag = ChatContextTag.builder()
                    .id(suggestPrompt.getId())
                    .type(contextType)
                    .text(suggestPrompt.getText())
                    .payload(suggestPrompt.getId())
                    .contextProvider(suggestPrompt.getContextProvider())
                    .componentType(suggestPrompt.getComponentType())
                    .extra(suggestPrompt.getExtra())
                    .sourceType(suggestPrompt.getSourceType())
                    .build();
        }
        if (chatContextTag != null) {
            inputContext.getInputMainPanel().addContextTag(chatContextTag);
        }
    }

    /**
     * 从 SelectedSuggestResult 中将上下文添加到输入框和上下文面板上
     *
     * @param selectedSuggestResult
     * @param contextType
     */
    private void addInputAndContextTag(SelectedSuggestResult selectedSuggestResult, String contextType) {
        SuggestPrompt suggestPrompt = selectedSuggestResult.getSuggestPrompt();
        QueryRange queryRange = selectedSuggestResult.getQueryRange();
        Map<String, Object> extraMap = suggestPrompt.getExtra();

        ChatAskTag chatAskTag = null;
        // These six context types share one inline form: the text prefixed with "@", e.g. text
        // "Main.java" is shown as "@Main.java".
        if (ChatContextTypeEnum.FILE.getType().equals(contextType) ||
                ChatContextTypeEnum.IMAGE.getType().equals(contextType) ||
                ChatContextTypeEnum.GIT_COMMIT.getType().equals(contextType) ||
                ChatContextTypeEnum.TEAM_DOCS.getType().equals(contextType) ||
                ChatContextTypeEnum.FOLDER.getType().equals(contextType) ||
                ChatContextTypeEnum.RULE.getType().equals(contextType)) {
            String displayText = "@" + suggestPrompt.getText();
            chatAskTag = ScopeChatAskTag.builder()
                    .id(suggestPrompt.getId())
                    .text(suggestPrompt.getText())
                    .displayText(displayText)
                    .contextProvider(suggestPrompt.getContextProvider())
                    .componentType(suggestPrompt.getComponentType())
                    .extra(suggestPrompt.getExtra())
                    .build();
        } else if (ChatContextTypeEnum.SELECTED_CODE.getType().equals(contextType)) {
            Integer startLine = (Integer) extraMap.get("startLine");
            Integer endLine = (Integer) extraMap.get("endLine");
            String fileName = (String) extraMap.get("fileName");
            // Selected code is shown by file name and line range, e.g. fileName "Foo.java",
            // startLine 10, endLine 20 gives "#Foo.java 10-20".
            String displayText = "#" + fileName + " " + startLine + "-" + endLine;
            chatAskTag = ScopeChatAskTag.builder()
                    .id(suggestPrompt.getId())
                    .text(fileName)
                    .displayText(displayText)
                    .contextProvider(suggestPrompt.getContextProvider())
                    .componentType(suggestPrompt.getComponentType())
                    .extra(suggestPrompt.getExtra())
                    .build();
        } else {
            // Other types fall back to a plain ask tag; if buildTag returns null, neither the
            // inline tag nor the panel tag is added.
            chatAskTag = ChatAskTag.buildTag(suggestPrompt.getId(), suggestPrompt.getText());
        }
        if (chatAskTag != null) {
            // The inline tag is placed first, then the same prompt is added to the context panel,
            // so both views stay in step.
            addTag(queryRange, chatAskTag);
            addContextTag(selectedSuggestResult);
        }
    }


    // 键盘事件得在这里监听
    private void addInputPanelListener() {
        AskInputPanel inputPanel = inputContext.getInputMainPanel();
        inputPanel.getTextArea().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(@NotNull KeyEvent e) {
                String text = inputPanel.getTextArea().getText();
                // Blank input returns before any navigation handling, so up and down keys are not
                // redirected to the popup while the text is blank.
                if (StringUtils.isBlank(text)) {
                    return;
                }

                int keyCode;
                // Alternative shortcuts in the UP and DOWN sets are mapped onto the arrow key
                // codes, so they move through the popup exactly like the arrows.
                KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
                if (ShortcutConstants.UP_SHORTCUTS.contains(stroke)) {
                    keyCode = KeyEvent.VK_UP;
                } else if (ShortcutConstants.DOWN_SHORTCUTS.contains(stroke)) {
                    keyCode = KeyEvent.VK_DOWN;
                } else {
                    keyCode = e.getKeyCode();
                }
                // Navigation keys are consumed only while the popup is shown, which stops the text
                // area from moving its caret; all other keys pass through unchanged.
                if (suggestPromptPopupPanel.isShowPopup()) {
                    switch (keyCode) {
                        case KeyEvent.VK_UP -> {
                            // 事件消费，被消费的事件不向上传播，有些事件需要向上传播
                            e.consume();
                            suggestPromptPopupPanel.moveUpPromptItemList(e.getModifiersEx());
                        }
                        case KeyEvent.VK_DOWN -> {
                            e.consume();
                            suggestPromptPopupPanel.moveDownPromptItemList(e.getModifiersEx());
                        }
                        case KeyEvent.VK_PAGE_DOWN -> {
                            e.consume();
                            suggestPromptPopupPanel.movePageDownPromptItemList();
                        }
                        case KeyEvent.VK_PAGE_UP -> {
                            e.consume();
                            suggestPromptPopupPanel.movePageUpPromptItemList();
                        }
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                // On release, a backspace that leaves the text area empty brings back the
                // placeholder and re-lays out the panel.
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && "".equals(inputPanel.getTextArea().getText())) {
                    inputPanel.setTextAreaPlaceholder();
                    inputPanel.updateLayout();
                }
            }
        });
    }
}
