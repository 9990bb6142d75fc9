/*
 * Handles what happens when the user picks an entry in the chat input's suggestion popup, and
 * drives keyboard navigation of that popup. The constructor builds a SuggestPromptPopupPanel,
 * hands it triggerChooserSuggestPromptSelection as its selection callback, and then attaches a key
 * listener to the input text area. A selection is routed by its prompt. Action commands run
 * chat-level operations. Prompts of type "context" are copied, checked and turned into context
 * tags, and sometimes inline input tags too. Any other prompt becomes an inline ChatAskTag that
 * can then adjust the existing context tags. All state is reached through the shared
 * ChatInputContext: its input main panel, its chat panel and its project.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.cosy.constants.ActionConstants;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.constants.ShortcutConstants;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.I18NConstant;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.cosy.ui.search.generate.AskInputPanel;
import com.tordenix.intellij.qoder.ui.search.generate.QueryRange;
import com.tordenix.intellij.qoder.ui.search.generate.SelectedSuggestResult;
import com.tordenix.intellij.cosy.ui.search.generate.SuggestPromptPopupPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.ScopeChatAskTag;
import com.tordenix.intellij.qoder.ui.search.model.tag.TaskChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.QoderCreateNewChatNotifier;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.TagUtil;
import com.google.common.collect.Sets;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;

import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 对话输入框提示词处理
 *
 */
public class ChatInputSuggester {

    private static final Logger Log = Logger.getInstance(ChatInputSuggester.class);

    /**
     * 对话输入框提示词列表
     */
    @Getter
    private SuggestPromptPopupPanel suggestPromptPopupPanel;

    /**
     * 对话输入框
     */
    private ChatInputContext inputContext;

    /**
     * Assigns the popup panel before addInputPanelListener runs, because the key listener calls
     * that panel on every key press.
     */
    public ChatInputSuggester(ChatInputContext inputContext) {
        this.inputContext = inputContext;
        // The method reference makes the popup call back into this class when an item is chosen,
        // so all selection handling lives here.
        this.suggestPromptPopupPanel = new SuggestPromptPopupPanel(inputContext,
                new ChatInputSuggestPopupListener(inputContext),
                this::triggerChooserSuggestPromptSelection);

        // 监听KeyAdapter事件并代理到popupPanel
        addInputPanelListener();
    }

    /**
     * Dispatch order matters here. A non-null action command wins over the prompt type, then type
     * "context" is checked, and anything else is built into a ChatAskTag. A command that lacks the
     * "action:" prefix, or whose id matches none of the branches, does nothing.
     */
    public void triggerChooserSuggestPromptSelection(SelectedSuggestResult selectedSuggestResult) {
        SuggestPrompt suggestPrompt = selectedSuggestResult.getSuggestPrompt();
        QueryRange queryRange = selectedSuggestResult.getQueryRange();
        // True only when the trigger component is exactly "contextPanel". In that case a context
        // prompt adds only a context tag, with no inline tag in the text area.
        boolean triggerInContextPanel = "contextPanel".equals(selectedSuggestResult.getTriggerComponent());
        if (suggestPrompt.getActionCommand() != null) {
            String command = suggestPrompt.getActionCommand();
            if (command.startsWith("action:")) {
                // Strips the "action:" prefix, so the remainder is compared against the action ids
                // held in ActionConstants.
                String actionId = command.substring("action:".length());
                if (ActionConstants.TRIGGER_SELECTION_CODE_ACTION_LIST.contains(actionId)) {
                    // Selection-based code actions become a TaskChatAskTag, placed at the popup's
                    // query range. The SELECTED_CODE type is then passed to clearContextTags.
                    this.addTag(queryRange, new TaskChatAskTag(suggestPrompt.getId(), suggestPrompt.getText()));
                    // 选中代码上下文删除
                    this.clearContextTags(Sets.newHashSet(ChatContextTypeEnum.SELECTED_CODE));
                } else if (ActionConstants.TRIGGER_COSY_CLEAR_HISTORY_ACTION.equals(actionId)) {
                    // The session id comes from the chat panel's initial input. A fresh random
                    // message id is generated for this clear operation.
                    String sessionId = inputContext.getBaseChatPanel().getInitInput().getChatContext().getSessionId();
                    String messageId = UUID.randomUUID().toString();
                    inputContext.getBaseChatPanel().clearChat(sessionId, messageId);
                    // Clears the input panel after the chat is cleared, so the command text that
                    // triggered the action does not stay behind.
                    inputContext.getInputMainPanel().clearAll();
                } else if (ActionConstants.TRIGGER_COSY_HELP_ACTION.equals(actionId)) {
                    // Shows the help answer in the chat panel, then empties the input just as the
                    // clear-history branch does.
                    inputContext.getBaseChatPanel().showHelpAnswer();
                    inputContext.getInputMainPanel().clearAll();
                } else if (ActionConstants.TRIGGER_COSY_NEW_TASK_ACTION.equals(actionId)) {
                    AskInputPanel inputPanel = inputContext.getInputMainPanel();
                    // Swing's getLocationOnScreen requires the text component to be showing on
                    // screen when this runs.
                    Point inputLocation = inputPanel.getInputPanel().getLocationOnScreen();
                    QoderCreateNewChatNotifier publish = inputContext.getProject().getMessageBus()
                            .syncPublisher(QoderCreateNewChatNotifier.CREATE_NEW_CHAT_NOTIFICATION);
                    // Publishes synchronously on the project message bus, with an anchor 100
                    // pixels above the input's top-left corner. For example, an input at (400,
                    // 900) yields (400, 800).
                    publish.createNewChat(new Point(inputLocation.x, inputLocation.y - 100));
                }
            }

        } else if ("context".equals(suggestPrompt.getType())) {
            // A context prompt from the context panel adds a context tag only. One from the popup
            // adds both an inline tag and a context tag.
            triggerAddContextTag(selectedSuggestResult, triggerInContextPanel);
        } else {
            // buildTag can return null. When it does, nothing is inserted and the context tags are
            // left untouched.
            ChatAskTag chatAskTag = ChatAskTag.buildTag(suggestPrompt.getId(), suggestPrompt.getText());
            if (chatAskTag != null) {
                //追加输入框tag
                this.addTag(queryRange, chatAskTag);
                // After the inline tag is added, the agent id decides which context types are
                // handed to clearContextTags: the workspace agent passes SELECTED_CODE and
                // TEAM_DOCS, the LINGMA agent clears all context tags, and the terminal agent
                // passes SELECTED_CODE.
                if (AgentTagEnum.WORKSPACE.getId().equals(chatAskTag.getId())) {
                    // 项目级上下文删除，仅保留：项目目录/术语上下文
                    this.clearContextTags(Sets.newHashSet(ChatContextTypeEnum.SELECTED_CODE, ChatContextTypeEnum.TEAM_DOCS));
                } else if (AgentTagEnum.LINGMA.getId().equals(chatAskTag.getId())) {
                    // 无需上下文，所有上下文删除
                    this.clearAllContextTags();
                } else if (AgentTagEnum.TERMINAL.getId().equals(chatAskTag.getId())) {
                    // 选中代码上下文删除
                    this.clearContextTags(Sets.newHashSet(ChatContextTypeEnum.SELECTED_CODE));
                }
            }
        }
    }

    /**
     * 点击context类型时，追加ContextTag和输入框Tag
     *
     * @param selectedSuggestResult 选择的项
     */
    public void triggerAddContextTag(SelectedSuggestResult selectedSuggestResult, boolean onlyContextTag) {
        // Works only when the prompt's extra map has a "contextType" key. prepareAndCheckBeforeAdd
        // returns an adjusted copy, or null to veto the add. The copy is stored back into the
        // result, so the later tag-building steps read its updated extra and id.
        SuggestPrompt suggestPrompt = selectedSuggestResult.getSuggestPrompt();
        Map<String, Object> extraMap = suggestPrompt.getExtra();
        if (extraMap != null && extraMap.containsKey("contextType")) {
            // The value is cast directly, so a non-String contextType entry would throw a
            // ClassCastException here.
            String contextType = (String) extraMap.get("contextType");
            // 检查，包括添加图片数量限制
            suggestPrompt = this.prepareAndCheckBeforeAdd(selectedSuggestResult, contextType);
            if (suggestPrompt == null) {
                return;
            }
            // 更新选择的suggestPrompt
            selectedSuggestResult.setSuggestPrompt(suggestPrompt);
            if (onlyContextTag) {
                this.addContextTag(selectedSuggestResult);
            } else {
                this.addInputAndContextTag(selectedSuggestResult, contextType);
            }
        } else {
            Log.warn("context type is empty");
        }
    }

    /**
     * 添加前的特殊处理，检查图片数量限制，解析文件为图片，不允许添加时弹出提示
     *
     * @param selectedSuggestResult
     * @param contextType
     * @return null不允许添加
     */
    private SuggestPrompt prepareAndCheckBeforeAdd(SelectedSuggestResult selectedSuggestResult, String contextType) {
        // Works on a new SuggestPrompt built from the selection, so the result's own prompt is not
        // swapped until the caller calls setSuggestPrompt.
        SuggestPrompt suggestPrompt = new SuggestPrompt(selectedSuggestResult.getSuggestPrompt());
        // 多入口判断toast显示在对应位置，目前context tag的触发入口包括@下拉菜单和context面板
        // 默认下拉菜单，contextPanel为例外。
        Project project = inputContext.getProject();
        Map<String, Object> extra = suggestPrompt.getExtra();
        boolean triggerInContextPanel = "contextPanel".equals(selectedSuggestResult.getTriggerComponent());
        // Error toasts anchor to the tags panel when triggered from the context panel, and to the
        // text area otherwise.
        JComponent jComponent = triggerInContextPanel ? inputContext.getInputMainPanel().getInputTagsPanel() : inputContext.getInputMainPanel().getTextArea();
        // A FILE whose path has a recognised image format is converted into an IMAGE context. Its
        // extra entries and context provider are rewritten, and it must then pass the image-count
        // limit. Non-image files pass through unchanged.
        if (ChatContextTypeEnum.FILE.getType().equals(contextType)) {
            // 当前文件是 图片的情况，将直接添加 为图片，转为添加图片
            String filePath = suggestPrompt.getId();
            if (StringUtils.isNotBlank(filePath)) {
                // 文件是否图片，修改参数为图片
                boolean validate = FileUtil.isValidImageFormat(filePath);
                if (validate) {
                    extra.put("fileType", "image");
                    extra.put("contextType", ChatContextTypeEnum.IMAGE.getType());
                    extra.put("filePath", filePath);
                    // The context provider is looked up from SCOPE_SUGGEST_PROMPT_MAP using the
                    // IMAGE type key, so the converted prompt behaves like one chosen as an image
                    // directly.
                    suggestPrompt.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.IMAGE.getType()));
                    // 检查图片数量
                    boolean checkImageLimit = inputContext.getInputMainPanel().checkImageContextTagLimit(filePath);
                    if (!checkImageLimit) {
                        NotificationFactory.showToast(jComponent, MessageType.ERROR, CosyBundle.message("suggest.prompt.popup.image.file.limit")
                        );
                        return null;
                    }
                }
            }
        } else if (ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
            // An IMAGE prompt must pass three checks in order: a non-blank filePath in extra, a
            // valid image format, and the image-count limit. Each failure shows an error toast and
            // returns null.
            String filePath = (String) extra.get("filePath");
            if (StringUtils.isBlank(filePath)) {
                NotificationFactory.showToast(jComponent, MessageType.ERROR, CosyBundle.message("suggest.prompt.popup.image.file.type.invalid")
                );
                return null;
            }
            // 文件是否图片
            boolean validate = FileUtil.isValidImageFormat(filePath);
            if (!validate) {
                NotificationFactory.showToast(jComponent, MessageType.ERROR, CosyBundle.message("suggest.prompt.popup.image.file.type.invalid")
                );
                return null;
            }
            // 检查图片数量
            boolean checkImageLimit = inputContext.getInputMainPanel().checkImageContextTagLimit(filePath);
            if (!checkImageLimit) {
                NotificationFactory.showToast(jComponent, MessageType.ERROR, CosyBundle.message("suggest.prompt.popup.image.file.limit")
                );
                return null;
            }

            // When the prompt has no id, the file path becomes its id. addContextTag later uses
            // that id for the context tag's id.
            if (StringUtils.isNotBlank(filePath) && StringUtils.isBlank(suggestPrompt.getId())) {
                // id为空时，填充为filePath
                suggestPrompt.setId(filePath);
            }
        } else if (ChatContextTypeEnum.SELECTED_CODE.getType().equals(contextType)) {
            // 选中代码参数处理和tag id
            suggestPrompt.setContextProvider(new SuggestPrompt(suggestPrompt));
            // For SELECTED_CODE, the prompt's context provider is first set to a copy of the
            // prompt itself. An error toast is shown when there is no selected editor or no
            // selection. A null selected text instead raises a project notification.
            Editor editor = EditorUtil.getSelectedEditorSafely(inputContext.getProject());
            if (editor == null) {
                NotificationFactory.showToast(jComponent, MessageType.ERROR,
                        CosyBundle.message(I18NConstant.CHAT_NOTIFY_SELECT_CODE));
                return null;
            }
            SelectionModel selectionModel = editor.getSelectionModel();
            if (!selectionModel.hasSelection()) {
                NotificationFactory.showToast(jComponent, MessageType.ERROR,
                        CosyBundle.message(I18NConstant.CHAT_NOTIFY_SELECT_CODE));
                return null;
            }
            String selectedText = selectionModel.getSelectedText();
            if (selectedText == null) {
                NotificationFactory.showInfoNotification(project,
                        I18NConstant.CHAT_NOTIFY_SELECT_CODE);
                return null;
            }
            // The file path, file name and line range come from the editor. They are written into
            // extra because addContextTag and addInputAndContextTag read startLine, endLine and
            // fileName back from it.
            ActiveFileInfo activeFileInfo = ActiveFileInfo.getFromEditor(editor);

            extra.put("startLine", activeFileInfo.getStatLine());
            extra.put("endLine", activeFileInfo.getEndLine());
            extra.put("filePath", activeFileInfo.getFilePath());
            extra.put("fileName", activeFileInfo.getFileName());
            extra.put("selectedItemContent", selectedText);
            // The tag id is derived by TagUtil from the file path and the start and end lines of
            // the selection.
            suggestPrompt.setId(TagUtil.getSelectCodeTagId(activeFileInfo.getFilePath(), activeFileInfo.getStatLine(), activeFileInfo.getEndLine()));
        }

        // Context types other than FILE, IMAGE and SELECTED_CODE are returned as the unchanged
        // copy.
        return suggestPrompt;
    }

    private void clearAllContextTags() {
        inputContext.getInputMainPanel().clearAllContextTags();
    }

    /**
     * The given set is passed as the reserve set to updateContextTagsExceptReserves, together with
     * a count of 0.
     */
    private void clearContextTags(Set<ChatContextTypeEnum> reserveTagList) {
        inputContext.getInputMainPanel().updateContextTagsExceptReserves(reserveTagList, 0);
    }

    /**
     * 追加tag到输入框
     *
     * @param queryRange 选中文本范围
     * @param tag        tag对象信息
     */
    private void addTag(@Nullable QueryRange queryRange, @NotNull ChatAskTag tag) {
        // 选中提示词后去掉触发的字符
        if (queryRange != null && queryRange.getEndOffset() != 0) {
            // An end offset of 0 is treated as having no range. For example, a range of 5..8
            // passes those two offsets to the panel, while a null range or an end of 0 takes the
            // plain addTag call below.
            inputContext.getInputMainPanel().addTag(queryRange.getStartOffset(), queryRange.getEndOffset(), tag);
        } else {
            inputContext.getInputMainPanel().addTag(tag);
        }
        //当选中项级操作，该并文件上下文仅保留一个
        if (ChatAskTag.nonContext(List.of(tag))) {
            // Runs after insertion, and only when ChatAskTag.nonContext reports true for this
            // single tag. It passes CURRENT_FILE with a count of 1 to
            // updateContextTagsExceptReserves.
            inputContext.getInputMainPanel().updateContextTagsExceptReserves(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE), 1);
        }
    }

    private void addContextTag(SelectedSuggestResult selectedSuggestResult) {
        SuggestPrompt suggestPrompt = selectedSuggestResult.getSuggestPrompt();
        this.addContextTag(suggestPrompt);
    }

    /**
     * Builds a ChatContextTag according to the contextType in extra. FILE and the fallback branch
     * use the prompt id as the payload. IMAGE uses extra's filePath. SELECTED_CODE shows the file
     * name and carries the line range. A prompt that is not of type "context", or has no
     * contextType, is only logged.
     */
    public void addContextTag(SuggestPrompt suggestPrompt) {
        if ("context".equals(suggestPrompt.getType())) {
            // 点击选中项为context类型
            Map<String, Object> extraMap = suggestPrompt.getExtra();
            if (extraMap != null && extraMap.containsKey("contextType")) {
                String contextType = (String) extraMap.get("contextType");
                ChatContextTag chatContextTag = null;
                if (ChatContextTypeEnum.FILE.getType().equals(contextType)) {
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

                } else if (ChatContextTypeEnum.IMAGE.getType().equals(contextType)) {
                    // 图片信息为：id filePath文件名
                    String imageUrl = (String) extraMap.get("filePath");
                    chatContextTag = ChatContextTag.builder()
                            .id(suggestPrompt.getId())
                            .type(contextType)
                            .text(suggestPrompt.getText())
                            .payload(imageUrl)
                            .contextProvider(suggestPrompt.getContextProvider())
                            .componentType(suggestPrompt.getComponentType())
                            .extra(suggestPrompt.getExtra())
                            .sourceType(suggestPrompt.getSourceType())
                            .build();

                } else if (ChatContextTypeEnum.SELECTED_CODE.getType().equals(contextType)) {
                    // These values are the ones prepareAndCheckBeforeAdd stored from
                    // ActiveFileInfo, so this branch expects that step to have run first.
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
                    // 其它类型默认使用SuggestPrompt原始文本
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
            } else {
                Log.warn("dealWithContextPanel contextType is empty");
            }
        } else {
            Log.warn("dealWithContextPanel type =" + suggestPrompt.getType() + " is illegal");
        }
    }

    /**
     * Used for popup selections. It builds an inline tag for the text area, then adds the matching
     * context tag through addContextTag. If no inline tag can be built, neither tag is added.
     */
    private void addInputAndContextTag(SelectedSuggestResult selectedSuggestResult, String contextType) {
        SuggestPrompt suggestPrompt = selectedSuggestResult.getSuggestPrompt();
        QueryRange queryRange = selectedSuggestResult.getQueryRange();
        Map<String, Object> extraMap = suggestPrompt.getExtra();
        ChatAskTag chatAskTag;
        if (ChatContextTypeEnum.FILE.getType().equals(contextType)
                || ChatContextTypeEnum.IMAGE.getType().equals(contextType)
                || ChatContextTypeEnum.GIT_COMMIT.getType().equals(contextType)
                || ChatContextTypeEnum.TEAM_DOCS.getType().equals(contextType)
                || ChatContextTypeEnum.FOLDER.getType().equals(contextType)
                || ChatContextTypeEnum.RULE.getType().equals(contextType)) {
            // Scope-like types (file, image, git commit, team docs, folder, rule) are shown inline
            // as "@" plus the prompt text. For example, text "Main.java" displays as "@Main.java".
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
            String displayText = "#" + fileName + " " + startLine + "-" + endLine;
            chatAskTag = ScopeChatAskTag.builder()
                    .id(suggestPrompt.getId())
                    .text(fileName)
                    .displayText(displayText)
                    // payload部分为原始SuggestPrompt信息
                    .contextProvider(suggestPrompt.getContextProvider())
                    .componentType(suggestPrompt.getComponentType())
                    .extra(suggestPrompt.getExtra()).build();
        } else {
            // Any other context type falls back to buildTag with the prompt id and text. A null
            // result stops both the inline and the context tag.
            chatAskTag = ChatAskTag.buildTag(suggestPrompt.getId(), suggestPrompt.getText());
        }
        if (chatAskTag != null) {
            // The inline tag goes in first, so any context adjustment triggered inside addTag
            // happens before the new context tag is added.
            this.addTag(queryRange, chatAskTag);
            this.addContextTag(selectedSuggestResult);
        }
    }

    /**
     * Adds an input panel listener to handle key events for suggestion navigation.
     */
    private void addInputPanelListener() {
        AskInputPanel inputPanel = inputContext.getInputMainPanel();
        // Forwards navigation keys from the text area to the popup panel, so the user can move
        // through suggestions without leaving the input.
        inputPanel.getTextArea().addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(@NotNull KeyEvent e) {
                String text = inputPanel.getTextArea().getText();
                // With blank text, no navigation happens and the event is never consumed, so the
                // keys keep their default behaviour.
                if (StringUtils.isBlank(text)) {
                    return; // 文本为空时不进行键盘事件交互
                }
                int keyCode;
                // 处理各操作系统上下快捷键，转等值（默认上下键）
                KeyStroke stroke = KeyStroke.getKeyStrokeForEvent(e);
                if (ShortcutConstants.UP_SHORTCUTS.contains(stroke)) {
                    keyCode = KeyEvent.VK_UP;
                } else if (ShortcutConstants.DOWN_SHORTCUTS.contains(stroke)) {
                    keyCode = KeyEvent.VK_DOWN;
                } else {
                    keyCode = e.getKeyCode();
                }
                // Page up and page down move the list by a page. Up and down pass the modifier
                // mask on to the popup panel. All other keys are ignored here.
                switch (keyCode) {
                    case KeyEvent.VK_PAGE_UP:
                        suggestPromptPopupPanel.movePageUpPromptItemList();
                        break;
                    case KeyEvent.VK_PAGE_DOWN:
                        suggestPromptPopupPanel.movePageDownPromptItemList();
                        break;
                    case KeyEvent.VK_UP:
                        suggestPromptPopupPanel.moveUpPromptItemList(e.getModifiersEx());
                        break;
                    case KeyEvent.VK_DOWN:
                        suggestPromptPopupPanel.moveDownPromptItemList(e.getModifiersEx());
                        break;
                    default:
                        break;
                }
                // The event is consumed only while the popup is visible. This keeps the text area
                // from also acting on the key, such as moving the caret, while the user navigates
                // suggestions.
                if (suggestPromptPopupPanel.isShowPopup()) {
                    e.consume();
                }

            }

            @Override
            public void keyReleased(KeyEvent e) {
                // Once a backspace leaves the text area exactly empty, the placeholder is restored
                // and the layout is recalculated.
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && "".equals(inputPanel.getTextArea().getText())) {
                    inputPanel.setTextAreaPlaceholder();
                    inputPanel.updateLayout();
                }
            }
        });
    }
}
