/*
 * A Swing chat input box that lets the user type a question, attach context tags such as files,
 * selected code or images, and send it. The text area sits in a scroll pane whose height is
 * capped. Tags go above it and the send and mode controls go below, all inside a rounded panel
 * with padding around it. Every part shares one ChatInputContext, and a send happens only when the
 * text area, the operation panel and that context's send flag all allow it. The panel also listens
 * on the project message bus so that editor selections, the active file and add-to-chat requests
 * become context tags or text automatically.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModeItem;
import com.tordenix.intellij.qoder.service.ModeService;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.search.component.AutoHeightTextArea;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatContextTagsPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputContext;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputFocusController;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputOperationPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputPasteController;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputSuggester;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputTagsController;
import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.ui.search.listener.InputTextAreaCursorDisableListener;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.AddToChatNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AddTextToChatNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.EditorActiveFileNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.EditorSelectedCodeNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.TagUtil;
import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiFunction;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.AccessLevel;
import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.intellij.ui.content.Content;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.openapi.wm.ToolWindow;

/**
 * Lombok generates getters for every field except those marked AccessLevel.NONE, so fields such as
 * textArea, inputTagsPanel and chatInputContext are readable by collaborators that receive this
 * panel.
 */
@Getter
public class AskInputPanel extends JPanel implements SwingUtil.IgnoreForeachChildComponent {
    private static final Logger Log = Logger.getInstance(AskInputPanel.class);
    /**
     * Upper bound in pixels for the scroll pane's preferred height; taller input scrolls instead
     * of growing the panel.
     */
    private static final int MAX_TEXTFIELD_HEIGHT = 300;
    private static final int SEND_PANEL_WIDTH = 22;
    private static final int SEND_BUTTON_LEFT_MARGIN = 2;
    private static final int MIN_TEXTFIELD_HEIGHT = 20;

    public ChatInputTextArea textArea;

    protected JPanel basePanel;

    protected ChatInputOperationPanel inputOperationPanel;

    @Getter(value = AccessLevel.NONE)
    JPanel rightPanel;

    protected RoundRectPanel inputPanel;

    public ChatContextTagsPanel inputTagsPanel;

    @Getter(value = AccessLevel.NONE)
    protected JPanel inputInternalPanel;

    Project project;

    @Getter(value = AccessLevel.NONE)
    protected JBScrollPane jbScrollPane;

    protected ChatInputContext chatInputContext;

    @Getter(value = AccessLevel.NONE)
    ChatInputPasteController inputController;

    @Getter(value = AccessLevel.NONE)
    ChatInputFocusController inputFocusController;

    ChatInputTagsController inputTagsController;

    @Getter(value = AccessLevel.NONE)
    MessageBusConnection messageBusConnection;

    ChatInputSuggester chatInputSuggester;

    /**
     * Each insert, remove or change in the text area's document reruns layout, tag-state and
     * send-button checks through checkTextValid.
     */
    DocumentListener defaultDocumentListener = new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull DocumentEvent e) {
            checkTextValid();
        }
    };

    /**
     * Compared against "AiDeveloper" in setTextAreaPlaceholder to pick placeholder rules.
     */
    @Getter(value = AccessLevel.NONE)
    protected String sessionTab;
    @Getter
    private String sessionType;

    public AskInputPanel(final Project project, final BaseChatPanel baseChatPanel, final String sessionTab) {
        this.sessionType = baseChatPanel.getSessionTypeEnum().getType();
        this.project = project;
        this.sessionTab = sessionTab;
        // The context is created first because the tags panel, text area, operation panel and
        // controllers all receive it in their constructors.
        this.chatInputContext = new ChatInputContext(project, this, baseChatPanel, sessionType);
        setLayout(new BorderLayout());
        setBorder(JBUI.Borders.customLine(ColorUtil.getEditorBackgroundColor(), 1, 0, 0, 0));
        inputTagsPanel = new ChatContextTagsPanel(this.chatInputContext, ChatContextTagsPanel.USAGE_INPUT_PANE);
        // This must run before the scroll pane is built, because the pane's getPreferredSize and
        // setViewportView both read inputInternalPanel.
        buildInputInternalField();
        // The preferred size follows the content width but clamps the height: with content 450
        // pixels tall the pane asks for 300 and shows a vertical scrollbar; with content 80 tall
        // it asks for 80.
        jbScrollPane = new JBScrollPane(10) {
            @Override
            public Dimension getPreferredSize() {
                Dimension textDim = AskInputPanel.this.inputInternalPanel.getPreferredSize();
                return new Dimension(textDim.width, Math.min(textDim.height, MAX_TEXTFIELD_HEIGHT));
            }

            @Override
            public void doLayout() {
                super.doLayout();
                // updateSendLayout runs after every layout pass of the scroll pane, so a subclass
                // overriding it sees final child bounds.
                updateSendLayout();
            }
        };
        jbScrollPane.setViewportView(inputInternalPanel);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Horizontal scrolling is never offered; only the vertical bar appears, and only once the
        // content exceeds the height cap.
        jbScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        inputOperationPanel = new ChatInputOperationPanel(this.chatInputContext, this);
        // The send button goes through doSendMessage, so clicks face the same gate as any other
        // send path.
        inputOperationPanel.addSendListener(e -> doSendMessage());
        // configInputPanel adds jbScrollPane and inputOperationPanel, so both must exist first;
        // configBasePanel then wraps the finished inputPanel.
        configInputPanel();
        configBasePanel();
        // Create Listeners
        inputFocusController = new ChatInputFocusController(chatInputContext, textArea);
        chatInputSuggester = new ChatInputSuggester(chatInputContext);
        // Sets the initial send state; with empty text the button starts disabled.
        checkSendButtonState();

        // One connection carries all four subscriptions and is also handed to the paste
        // controller.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(EditorSelectedCodeNotifier.EDITOR_SELECTED_CODE_NOTIFICATION,
                (EditorSelectedCodeNotifier) this::notifySelectedCode);

        messageBusConnection.subscribe(EditorActiveFileNotifier.EDITOR_ACTIVE_FILE_NOTIFICATION,
                (EditorActiveFileNotifier) this::notifyActiveFile);

        messageBusConnection.subscribe(AddToChatNotifier.ADD_TO_CHAT_NOTIFICATION, (AddToChatNotifier) this::addToChat);
        // Text sent on this topic replaces the whole input rather than being appended.
        messageBusConnection.subscribe(AddTextToChatNotifier.ADD_TEXT_TO_CHAT_NOTIFICATION, (AddTextToChatNotifier) text -> textArea.setText(text));

        inputController = new ChatInputPasteController(chatInputContext, inputTagsPanel, textArea, messageBusConnection);
        inputTagsController = new ChatInputTagsController(chatInputContext, inputTagsPanel, textArea);
        // Focus listeners are attached to the children that exist at this moment, so this runs
        // after all panels are built; components added later get none.
        setupFocusListener();
        SwingUtil.preventRecursiveBackgroundUpdateOnToolwindow(inputPanel);
    }

    /**
     * When the info has both a start and an end line, it becomes a sticky SELECTED_CODE tag whose
     * id comes from TagUtil using the path and line range; otherwise it is treated as a whole
     * file. If no suggest prompt is registered for the type, nothing is added.
     */
    private void addToChat(ActiveFileInfo meta) {
        if (meta.getStatLine() != null && meta.getEndLine() != null) {
            SuggestPrompt suggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.SELECTED_CODE.getType());
            if (null != suggestPrompt) {
                ChatContextTag chatContextTag = ChatContextTag.builder()
                        .id(TagUtil.getSelectCodeTagId(meta.getFilePath(), meta.getStatLine(), meta.getEndLine()))
                        .type(ChatContextTypeEnum.SELECTED_CODE.getType()).text(meta.getFileName())
                        .statLine(meta.getStatLine()).endLine(meta.getEndLine()).payload(meta.getFilePath())
                        .contextProvider(suggestPrompt).componentType(ComponentTypeEnum.COMBOBOX.getType()).extra(
                                ChatContextTag.buildExtraOfChatContextTag(meta.getStatLine(), meta.getEndLine(),
                                        meta.getFilePath(), meta.getFileName(), meta.getSelectedCode())).sourceType(
                                suggestPrompt.getSourceType()).sticky(true).build();
                addContextTag(chatContextTag);
            }
        } else {
            addFileToChat(meta);
        }
    }

    /**
     * The tag id is the file path itself, so adding the same file again compares equal under
     * compareContextTag's id check.
     */
    private void addFileToChat(ActiveFileInfo meta) {
        SuggestPrompt suggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType());
        if (null != suggestPrompt) {
            ChatContextTag chatContextTag = ChatContextTag.builder().id(meta.getFilePath())
                    .type(ChatContextTypeEnum.FILE.getType()).text(meta.getFileName()).payload(meta.getFilePath())
                    .contextProvider(suggestPrompt).componentType(ComponentTypeEnum.COMBOBOX.getType()).extra(
                            ChatContextTag.buildExtraOfChatFileContextTag(meta.getFileName(), meta.getFilePath(),
                                    meta.getFileProtocol(), meta.getContentType(), meta.getSelectedCode()))
                    .sourceType(suggestPrompt.getSourceType()).sticky(true).build();
            addContextTag(chatContextTag);
        }
    }

    /**
     * Pads inputPanel by 10 vertically and 12 horizontally on the tool window background and
     * places it at the centre of this panel.
     */
    protected void configBasePanel() {
        basePanel = new JPanel(new BorderLayout());
        basePanel.setBorder(JBUI.Borders.empty(10, 12));
        basePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        add(basePanel, BorderLayout.CENTER);
        basePanel.add(inputPanel, BorderLayout.CENTER);
    }

    /**
     * The anonymous subclass ignores any colour passed to setBackground, so theme refreshes and
     * parent propagation always resolve to the editor background. Tags go north, the scrolling
     * text goes in the centre and the operation bar goes south.
     */
    protected void configInputPanel() {
        inputPanel = new RoundRectPanel(new BorderLayout()) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }

            @Override
            public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
                setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        inputPanel.setBorder(JBUI.Borders.empty(8, 12));
        inputPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        inputPanel.add(inputTagsPanel, BorderLayout.NORTH);
        inputPanel.add(jbScrollPane, BorderLayout.CENTER);
        inputPanel.add(inputOperationPanel, BorderLayout.SOUTH);
    }

    /**
     * A null selection removes every CURRENT_FILE tag. Otherwise a tag with the same id is removed
     * first, then the new tag is added or updated at index 1. That comparator treats any two
     * CURRENT_FILE tags as equal, so the single auto tag is replaced rather than duplicated.
     */
    private void notifySelectedCode(ActiveFileInfo afi) {
        if (null == afi) {
            inputTagsPanel.removeTagsOfTypes(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE));
        } else {
            ChatContextTag tag = ChatContextTag.buildFromActiveFileInfo(afi);
            inputTagsPanel.removeCurrentTag(tag, compareContextTag(false, false));
            inputTagsPanel.addOrUpdateTag(1, tag, compareContextTag(true, false));
            // When ChatAskTag.nonContext holds for the text area's inline tags, the other context
            // tags are refreshed in mode 1, keeping CURRENT_FILE.
            if (ChatAskTag.nonContext(getTags())) {
                updateContextTagsExceptReserves(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE), 1);
            }
        }
    }

    /**
     * A null info, a blank path or a binary file removes the CURRENT_FILE tags and stops. So does
     * a session context that marks the current file as removed.
     */
    private void notifyActiveFile(ActiveFileInfo afi) {
        if (null == afi || StringUtils.isBlank(afi.getFilePath()) || afi.getIsBinary()) {
            inputTagsPanel.removeTagsOfTypes(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE));
            return;
        }

        ChatSessionContext chatSessionContext = ApplicationManager.getApplication()
                .getUserData(CosyKey.CHAT_SESSION_CONTEXT);
        if (null != chatSessionContext && chatSessionContext.isCurrentFileRemoved()) {
            inputTagsPanel.removeTagsOfTypes(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE));
            return;
        }

        ChatContextTag tag = ChatContextTag.buildFromActiveFileInfo(afi);
        // The old tag with the same id is dropped before the null check, so a stale entry is
        // cleared even when no new tag can be built.
        inputTagsPanel.removeCurrentTag(tag, compareContextTag(false, false));
        if (null == tag) {
            return;
        }
        // The tag is re-added unless it is a CURRENT_FILE tag while the mode is AGENT. In agent
        // mode the auto current-file tag, already removed above, therefore stays absent, while
        // other tag types are still added.
        if (!ChatContextTypeEnum.CURRENT_FILE.getType().equals(tag.getType()) || !ChatMode.AGENT.getMode().equals(
                getChatMode())) {
            inputTagsPanel.addOrUpdateTag(1, tag, compareContextTag(true, false));
        }
    }

    /**
     * The input panel of the chat panel shown in the project's tool window, or null.
     */
    @Nullable
    public static AskInputPanel getActiveInputPanel(Project project) {
        // Each link in the chain can fail: no tool window named Constants.PLUGIN_NAME, no selected
        // content, a disposer that is not a QoderToolWindowPanel, or no current chat panel. Any of
        // these yields null.
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
        if (toolWindow != null) {
            Content selectedContent = toolWindow.getContentManager().getSelectedContent();
            if (selectedContent != null && selectedContent.getDisposer() instanceof QoderToolWindowPanel toolWindowPanel) {
                BaseChatPanel chatPanel = toolWindowPanel.getCurrentChatPanel();
                if (chatPanel != null) {
                    return chatPanel.getInputPanel();
                }
            }
        }
        return null;
    }

    /**
     * Returns null until the operation panel and its mode chooser exist. After that the value
     * comes from the project-wide ModeService selection, not from the chooser component.
     */
    public String getChatMode() {
        return (null == inputOperationPanel || null == inputOperationPanel.getModeChooser()) ? null
                : ModeService.getInstance().getSelectionModeItem(project).getMode();
    }

    /**
     * With both flags false the comparator reduces to id equality. For example,
     * compareContextTag(false, true) on two IMAGE tags without start lines, where tag1 has file
     * path "/a.png" and tag2 has no path but its temp path is "/a.png", gives true. Blank checks
     * look only at tag1's values, so a tag1 with neither path matches only by id.
     */
    @NotNull
    public static BiFunction<ChatContextTag, ChatContextTag, Boolean> compareContextTag(Boolean currentFileEquals,
                                                                                 Boolean imageEquals) {
        return (tag1, tag2) -> {
            // Auto context is the same regardless of file lines changes.
            if (currentFileEquals && ChatContextTypeEnum.CURRENT_FILE.getType().equals(tag1.getType())
                    && ChatContextTypeEnum.CURRENT_FILE.getType().equals(tag2.getType())) {
                return true;
            }

            boolean equals = Objects.equals(tag1.getId(), tag2.getId());
            // Image tags with different ids still match when their file paths or temp file urls coincide
            if (!equals && imageEquals && tag1.getStatLine() == null && tag2.getStatLine() == null
                    && ChatContextTypeEnum.IMAGE.getType().equals(tag1.getType()) && ChatContextTypeEnum.IMAGE.getType()
                    .equals(tag2.getType())) {
                String filePath1 = tag1.getFilePath();
                String filePath2 = tag2.getFilePath();
                String fileUrl1 = FileUtil.getTempPath(tag1.getRemoteFileUrl(), tag1.getLocalFilePath());
                String fileUrl2 = FileUtil.getTempPath(tag2.getRemoteFileUrl(), tag2.getLocalFilePath());
                return StringUtils.isNotBlank(filePath1) && Objects.equals(filePath1, filePath2) || StringUtils.isNotBlank(
                        filePath1) && Objects.equals(filePath1, fileUrl2) || StringUtils.isNotBlank(fileUrl1)
                        && Objects.equals(fileUrl1, filePath2) || StringUtils.isNotBlank(fileUrl1) && Objects.equals(
                        fileUrl1, fileUrl2);
            }
            return equals;
        };
    }

    /**
     * The text area is built first because it is placed in the centre of the wrapper panel that
     * becomes the scroll viewport.
     */
    protected void buildInputInternalField() {
        buildTextArea();
        inputInternalPanel = new JPanel(new BorderLayout());
        inputInternalPanel.add(textArea, BorderLayout.CENTER);
    }

    private void buildTextArea() {
        textArea = new ChatInputTextArea(this.chatInputContext, this, "", -1);
        textArea.setFont(FontUtil.LABEL_DEFAILT_FONT);

        // Showing or hiding the placeholder changes what counts as input, so the send state is
        // recomputed both times.
        textArea.addOnShowPlaceHolderListener(new AutoHeightTextArea.OnShowPlaceHolderListener() {
            @Override
            public void onShowPlaceHolder() {
                checkSendButtonState();
            }

            @Override
            public void onHiddenPlaceHolder() {
                checkSendButtonState();
            }
        });

        textArea.getDocument().addDocumentListener(defaultDocumentListener);

        // The text area grows with its content, and each resize relayouts this panel so the capped
        // scroll pane and the surrounding panels follow.
        textArea.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLayout();
            }
        });
    }

    /**
     * Every descendant of inputPanel highlights the border on focus. On focus loss the border and
     * tag focus state are cleared only while no suggest popup is showing, so moving into the popup
     * keeps the highlight. The tags panel also keeps its focus state while its add button flags
     * isDisableBackgoundColorEvent.
     */
    private void setupFocusListener() {
        SwingUtil.foreachChildComponent(inputPanel, component -> component.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                inputTagsPanel.setFocusState(true);
                showInputPanelBorder();
            }

            @Override
            public void focusLost(FocusEvent e) {
                SuggestPromptPopupPanel suggestPromptPopupPanel = chatInputSuggester.getSuggestPromptPopupPanel();
                if (suggestPromptPopupPanel == null || !suggestPromptPopupPanel.isShowPopup()) {
                    if (!inputTagsPanel.getContextAddButton().isDisableBackgoundColorEvent()) {
                        inputTagsPanel.setFocusState(false);
                    }

                    inputPanel.setBorderColor(null);
                }
                // The repaint runs on every focus loss, even when the popup kept the border, so
                // the visual state is always refreshed.
                inputPanel.invalidate();
                inputPanel.repaint();
            }
        }));
    }

    public void showInputPanelBorder() {
        // Uses the current theme's focus colour; focusLost resets it to null.
        inputPanel.setBorderColor(JBUI.CurrentTheme.Focus.focusColor());
        inputPanel.invalidate();
        inputPanel.repaint();
    }

    /**
     * Clears both recent-query maps in the shared context, resetting the recent-query state kept
     * there.
     */
    public void resetRecentQueryIndex() {
        chatInputContext.getRecentQueryIndexMap().clear();
        chatInputContext.getRecentQueryStartMap().clear();
    }

    /**
     * All four conditions must hold: text area enabled, operation panel send enabled, context send
     * flag set, and textArea.canSend(). If any fails, the call does nothing silently; the input is
     * cleared only after an actual send.
     */
    public void doSendMessage() {
        if (textArea.isEnabled() && inputOperationPanel.isSendEnabled() && chatInputContext.isSendEnabled()
                && textArea.canSend()) {
            textArea.doSendMessage();
            clearAfterSent();
        }
    }

    public void clearTextArea() {
        textArea.clearTextArea();
    }

    public void clearAfterSent() {
        // The tag list is captured before the text area is cleared, then passed on to
        // clearTagsAfterSend.
        List<ChatContextTag> tags = getInputTagsPanel().getTags();
        textArea.clearAfterSent();
        clearTagsAfterSend(tags);
    }

    public void clearTagsAfterSend(List<ChatContextTag> tags) {
        inputTagsPanel.removeAllTags();
    }

    /**
     * revalidate schedules a new layout and repaint redraws, so height changes of the text area
     * become visible.
     */
    public void updateLayout() {
        revalidate();
        repaint();
    }

    public void updateSendLayout() {
    }

    public void setState(AuthStatus status) {
        // A null status or any value other than LOGIN counts as logged out: the text is wiped and
        // the input disabled with the login placeholder.
        if (status.getStatus() == null || AuthStateEnum.LOGIN.getValue() != status.getStatus()) {
            textArea.setText("");
            textArea.setEnabled(false);
            textArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            textArea.setPlaceholder(CosyBundle.message("chat.input.placeholder.require.login"));
            inputTagsPanel.setComponentEnabled(false);
        } else {
            // A missing whitelist value is written back into the caller's status as UNKNOWN. Since
            // only PASS enables input, that case ends in the access-required branch.
            if (status.getWhitelist() == null) {
                status.setWhitelist(AuthWhitelistStatusEnum.UNKNOWN.getValue());
            }
            if (status.getWhitelist() == AuthWhitelistStatusEnum.PASS.getValue()) {
                textArea.setEnabled(true);
                textArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                textArea.setPlaceholder(getNormalPlaceHolderBySessionTab());
                // Enabling the input also marks history as empty in the shared context.
                setIsHistoryEmpty(true);
                inputTagsPanel.setComponentEnabled(true);
            } else {
                textArea.setEnabled(false);
                inputTagsPanel.setComponentEnabled(false);
                textArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                textArea.setPlaceholder(CosyBundle.message("chat.input.placeholder.require.access"));
            }
        }
    }

    /**
     * CHAT maps to the ask placeholder and EDIT to the edit placeholder; any other mode, agent
     * included, gets the agent placeholder.
     */
    private String getNormalPlaceHolderBySessionTab() {
        ChatModeItem modeItem = ModeService.getInstance().getSelectionModeItem(project);
        if (ChatMode.CHAT.getMode().equals(modeItem.getMode())) {
            return CosyBundle.message("chat.input.placeholder.normal.ask");
        } else if (ChatMode.EDIT.getMode().equals(modeItem.getMode())) {
            return CosyBundle.message("chat.input.placeholder.normal.edit");
        } else {
            return CosyBundle.message("chat.input.placeholder.normal.agent");
        }
    }

    private String getContinuePlaceHolderBySessionTab() {
        return CosyBundle.message("chat.input.placeholder.continue");
    }

    /**
     * Runs on every document change: first layout, because the text height may have changed, then
     * tag state, then send state.
     */
    private void checkTextValid() {
        updateLayout();
        inputTagsPanel.checkState();
        checkSendButtonState();
    }

    /**
     * Uses isEmpty rather than isBlank, so whitespace-only text reaches checkSendButtonStateByTags
     * and then depends on canSend. Tags alone never enable sending.
     */
    public void checkSendButtonState() {
        if (StringUtils.isEmpty(textArea.getText())) {
            inputOperationPanel.setSendEnabled(false);
        } else {
            checkSendButtonStateByTags();
        }
    }

    private void checkSendButtonStateByTags() {
        // The context flag is read here, so a disableSendButton call survives later edits even
        // when the text area reports canSend.
        if (!getTextArea().canSend() || !chatInputContext.isSendEnabled()) {
            inputOperationPanel.setSendEnabled(false);
        } else {
            inputOperationPanel.setSendEnabled(true);
        }
    }

    public void disableInputPanel() {
        // A new cursor listener is added on each call; enableInputPanel removes every instance, so
        // repeated disables are undone by one enable.
        addMouseMotionListener(new InputTextAreaCursorDisableListener(textArea));
        textArea.setEditable(false);
        textArea.setEnabled(false);
        textArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        inputOperationPanel.setSendEnabled(false);
        inputTagsPanel.setComponentEnabled(false);
    }

    public void enableInputPanel() {
        MouseMotionListener[] listeners = getMouseMotionListeners();
        for (MouseMotionListener listener : listeners) {
            if (listener instanceof InputTextAreaCursorDisableListener) {
                removeMouseMotionListener(listener);
            }
        }
        textArea.setEditable(true);
        textArea.enablePlaceHolder();
        textArea.setEnabled(true);
        textArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        // The button is enabled unconditionally here; the next edit or placeholder change
        // recomputes it through checkSendButtonState.
        inputOperationPanel.setSendEnabled(true);
        inputTagsPanel.setComponentEnabled(true);
    }

    /**
     * Sets both the button and the context flag. Because checkSendButtonStateByTags and
     * doSendMessage read the flag, the block outlasts later text changes.
     */
    public void disableSendButton() {
        inputOperationPanel.setSendEnabled(false);
        chatInputContext.setSendEnabled(false);
    }

    public void enableSendButton() {
        inputOperationPanel.setSendEnabled(true);
        chatInputContext.setSendEnabled(true);
    }

    public void setText(final String text) {
        if (textArea != null) {
            textArea.setText(text);
        }
    }

    /**
     * Focus is only requested when the text area is both enabled and editable. The extra
     * FOCUS_GAINED event goes onto the system event queue, so textArea's focus listeners,
     * including the border highlight, receive it asynchronously.
     */
    public void setTextFocus() {
        if (textArea != null) {
            // 初始化焦点，等待指令输入
            if (textArea.isEnabled() && textArea.isEditable()) {
                textArea.requestFocusInWindow();
                textArea.grabFocus();
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                        new FocusEvent(textArea, FocusEvent.FOCUS_GAINED));
            }
        }
    }

    public void addTag(ChatAskTag tag) {
        if (textArea != null) {
            textArea.addTag(tag);
        }
    }

    /**
     * The offsets are forwarded unchanged to the text area, which decides how they map onto its
     * content.
     */
    public void addTag(int startOffset, int endOffset, ChatAskTag tag) {
        if (textArea != null) {
            textArea.addTag(startOffset, endOffset, tag);
        }
    }

    public void clearContent(int startOffset, int endOffset) {
        if (textArea != null) {
            textArea.clearContent(startOffset, endOffset);
        }
    }

    /**
     * A null tag or tags panel is ignored. Matching treats all current-file tags as one and lets
     * image tags match by path, so re-adding the same image or file updates the existing tag.
     */
    public void addContextTag(ChatContextTag chatContextTag) {
        if (inputTagsPanel != null && chatContextTag != null) {
            inputTagsPanel.addOrUpdateTag(-1, chatContextTag, compareContextTag(true, true));
        }
    }

    /**
     * Returns true for a blank id or an id already attached, since neither adds a new image.
     * Otherwise only tags whose extra has a "contextType" key and a "fileType" of "image",
     * ignoring case, are counted. With four such tags the result is true; with five it is false.
     */
    public boolean checkImageContextTagLimit(String id) {
        if (StringUtils.isBlank(id)) {
            return true;
        }
        List<ChatContextTag> tags = inputTagsPanel.getTags();
        boolean isExist = tags.stream().anyMatch(item -> id.equals(item.getId()));
        if (isExist) {
            return true;
        }
        int count = 0;
        for (ChatContextTag item : tags) {
            Map<String, Object> extra = item.getExtra();
            if (extra != null && extra.containsKey("contextType")) {
                String fileType = (String)extra.get("fileType");
                if ("image".equalsIgnoreCase(fileType)) {
                    count = count + 1;
                }
            }
        }
        return count < 5;
    }

    public void clearAllContextTags() {
        if (inputTagsPanel != null) {
            inputTagsPanel.removeAllTags();
        }
    }

    /**
     * The passed set is mutated when it contains SELECTED_CODE, so callers must pass a mutable
     * set; an immutable one such as Set.of would throw UnsupportedOperationException.
     */
    public void updateContextTagsExceptReserves(Set<ChatContextTypeEnum> reserveTagTypes, int mode) {
        if (inputTagsPanel == null) {
            return;
        }

        // Reserving selected code also reserves the current file; a whole-file current file tag is dropped.
        if (reserveTagTypes.contains(ChatContextTypeEnum.SELECTED_CODE)) {
            reserveTagTypes.add(ChatContextTypeEnum.CURRENT_FILE);

            Optional<ChatContextTag> currentFileTag = inputTagsPanel.getTags().stream().filter(
                    item -> item.getType() != null && item.getType()
                            .equals(ChatContextTypeEnum.CURRENT_FILE.getType())).findFirst();
            if (currentFileTag.isPresent() && currentFileTag.get().getStatLine() == null) {
                // The whole-file tag is removed both from the tags panel and from the inline tags
                // in the text area.
                inputTagsPanel.removeById(currentFileTag.get().getId());
                inputTagsPanel.removeAskInputTags(currentFileTag.get());
            }
        }

        inputTagsPanel.updateTagsExcept(reserveTagTypes, mode);
    }

    /**
     * Only CURRENT_FILE tags are converted, and the caller's tag object is changed in place: with
     * no start line it becomes FILE, otherwise SELECTED_CODE. Its context provider is then looked
     * up again for the new type.
     */
    public void transferAutoContextTag(ChatContextTag tag) {
        if (!ChatContextTypeEnum.CURRENT_FILE.getType().equals(tag.getType())) {
            return;
        }

        if (tag.getStatLine() == null) {
            tag.setType(ChatContextTypeEnum.FILE.getType());
        } else {
            tag.setType(ChatContextTypeEnum.SELECTED_CODE.getType());
        }

        tag.setContextProvider(InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(tag.getType()));

        // The comparator is id-only here, so the converted tag replaces the entry with its own id
        // instead of being treated as a current-file tag.
        inputTagsPanel.addOrUpdateTag(-1, tag, compareContextTag(false, false));
    }

    /**
     * These are the inline tags inside the text area, not the context tags above it; before the
     * text area exists an empty immutable list is returned.
     */
    public List<ChatAskTag> getTags() {
        if (textArea != null) {
            return textArea.getTags();
        }
        return List.of();
    }

    public void replaceTagWithText(ChatAskTag targetTag) {
        if (textArea != null && targetTag != null) {
            // The tag is located by id and its span replaced with its display text.
            textArea.replaceTagWithText(targetTag, targetTag.getDisplayText(),
                    (tag1, tag2) -> Objects.equals(tag1.getId(), tag2.getId()));
        }
    }

    public void clearTags() {
        // After every tag is removed, initTags repopulates the panel's initial tags.
        inputTagsPanel.removeAllTags();
        inputTagsPanel.initTags();
    }

    public void clearAll() {
        clearAllContextTags();
        textArea.setText("");
    }

    /**
     * The placeholder is only changed while the text holds no inline tags. The "AiDeveloper" tab
     * picks the placeholder only by whether the text area is enabled. Other tabs count as a first
     * round only when the history object exists and its answer list is empty; a null history
     * therefore gets the continue placeholder.
     */
    public void setTextAreaPlaceholder() {
        if (CollectionUtils.isEmpty(getTags())) {
            inputTagsPanel.updateUiTexts();
            if ("AiDeveloper".equals(sessionTab)) {
                if (!textArea.isEnabled()) {
                    textArea.setPlaceholder(getContinuePlaceHolderBySessionTab());
                } else {
                    textArea.setPlaceholder(getNormalPlaceHolderBySessionTab());
                }
            } else {
                GenerateInput initInput = chatInputContext.getBaseChatPanel().getInitInput();
                boolean isFirstRoundChat = initInput.getChatHistory() != null && CollectionUtils.isEmpty(
                        initInput.getChatHistory().getAskAnswerList());
                if (BooleanUtils.isTrue(isFirstRoundChat)) {
                    textArea.setPlaceholder(getNormalPlaceHolderBySessionTab());
                } else {
                    textArea.setPlaceholder(getContinuePlaceHolderBySessionTab());
                }
            }
        }
    }

    /**
     * Posts a synthetic FOCUS_LOST for textArea without moving the real keyboard focus, so its
     * focus listeners run as if focus had left.
     */
    public void setTextFocusLost() {
        if (textArea != null) {
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new FocusEvent(textArea, FocusEvent.FOCUS_LOST));
        }
    }

    /**
     * Listeners are redirected to the text area and never registered on this panel; any added
     * before the text area is built are dropped.
     */
    @Override
    public void addKeyListener(KeyListener listener) {
        if (textArea != null) {
            textArea.addKeyListener(listener);
        }
    }

    public void addEnterKeyListener(AutoHeightTextArea.EnterKeyListener listener) {
        if (textArea != null) {
            textArea.addEnterKeyListener(listener);
        }
    }

    /**
     * Stored in the shared context so other components holding it can read it.
     */
    public void setIsHistoryEmpty(boolean isHistoryEmpty) {
        chatInputContext.getHistoryEmpty().set(isHistoryEmpty);
    }

    /**
     * Reads and writes only the context flag, leaving the button's enabled state alone, unlike
     * enableSendButton and disableSendButton.
     */
    public boolean isSendEnabled() {
        return chatInputContext.isSendEnabled();
    }

    public void setSendEnabled(boolean sendEnabled) {
        chatInputContext.setSendEnabled(sendEnabled);
    }
}
