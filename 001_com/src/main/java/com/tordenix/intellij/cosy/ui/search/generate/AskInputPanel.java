/*
 * Builds and drives the chat input area of a tool-window chat panel: a rounded container holding a
 * row of context tags, a scrolling text area and an operation bar with send and prompt-optimize
 * controls. The constructor wires the text area, tag panel, controllers and message-bus
 * subscriptions around one shared ChatInputContext, so objects created later find the panel pieces
 * already in place. Editor notifications about selected code, the active file and add-to-chat
 * requests become context tag updates. Typing goes through a document listener that rechecks
 * layout, send state and optimize state. Prompt optimization saves the text, tags and elements,
 * calls a service on a pooled thread, then returns to the UI thread to replace the text or restore
 * the input, and undo replays what was saved.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.cosy.ui.search.Constants;
import com.tordenix.intellij.qoder.chat.enums.ChatTaskEnum;
import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.chat.model.ChatAskParam;
import com.tordenix.intellij.qoder.chat.model.ChatSessionContext;
import com.tordenix.intellij.cosy.chat.model.result.PromptEnhanceResult;
import com.tordenix.intellij.qoder.chat.model.task.PluginPayloadConfig;
import com.tordenix.intellij.qoder.chat.model.task.dto.SimpleTextDto;
import com.tordenix.intellij.qoder.constants.CosyKey;
import com.tordenix.intellij.cosy.constants.InputConstants;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStateEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthWhitelistStatusEnum;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatModeItem;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.cosy.service.ErrorCodeTextService;
import com.tordenix.intellij.qoder.service.ModeService;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.service.impl.CosyServiceImpl;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.cosy.ui.components.PromptOptimizeComponent;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.QoderToolWindowPanel;
import com.tordenix.intellij.qoder.ui.search.component.AutoHeightTextArea;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.enums.ChatContextTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.ChatMode;
import com.tordenix.intellij.qoder.ui.search.enums.ComponentTypeEnum;
import com.tordenix.intellij.cosy.ui.search.enums.PromptEnhanceStatus;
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
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.GenerateInput;
import com.tordenix.intellij.qoder.ui.search.model.SuggestPrompt;
import com.tordenix.intellij.qoder.ui.search.model.inputextra.ChatTaskExtra;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.AddToChatNotifier;
import com.tordenix.intellij.cosy.ui.search.topic.AddTextToChatNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.EditorActiveFileNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.EditorSelectedCodeNotifier;
import com.tordenix.intellij.qoder.util.ChatTaskUtil;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.SettingUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.TagUtil;
import com.google.common.collect.Sets;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.DocumentAdapter;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.content.Content;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * chat input panel
 */
public class AskInputPanel extends JPanel implements SwingUtil.IgnoreForeachChildComponent {
    /**
     * Logs failed optimize requests and telemetry errors, which are swallowed rather than
     * rethrown.
     */
    private static final Logger Log = Logger.getInstance(AskInputPanel.class);

    /**
     * Upper bound in pixels for the scroll pane's preferred height; content taller than this
     * scrolls vertically instead of growing the panel.
     */
    private static final int MAX_TEXTFIELD_HEIGHT = 300;

    private static final int SEND_PANEL_WIDTH = 22;

    private static final int SEND_BUTTON_LEFT_MARGIN = 2;

    private static final int MIN_TEXTFIELD_HEIGHT = 20;

    /**
     * text area
     */
    @Getter
    public ChatInputTextArea chatTextArea;

    /**
     * Returns the same field as the Lombok getter getChatTextArea, so both names reach the one
     * text area.
     */
    public ChatInputTextArea getTextArea() {
        return chatTextArea;
    }

    /**
     * Outer container with 10 and 12 pixel padding around inputPanel; it stays null until
     * configBasePanel runs in the constructor.
     */
    @Getter
    protected JPanel basePanel;

    /**
     * Holds the send button, the mode chooser and the prompt-optimize component; most methods here
     * use it without a null check, so they must not run before the constructor has built it.
     */
    @Getter
    protected ChatInputOperationPanel inputOperationPanel;

    JPanel rightPanel;

    /**
     * Rounded container that shows the focus border; its background is pinned to the editor
     * background by the overrides in configInputPanel.
     */
    @Getter
    protected RoundRectPanel inputPanel;

    /**
     * Context tag row placed above the text in inputPanel; several handlers below add, remove and
     * restore tags through it.
     */
    @Getter
    public ChatContextTagsPanel inputTagsPanel;

    /**
     * Wraps the text area and is the scroll pane's viewport view; its preferred height drives the
     * capped height of the scroll pane.
     */
    protected JPanel inputInternalPanel;

    @Getter
    Project project;

    protected JBScrollPane jbScrollPane;

    // data store
    @Getter
    protected ChatInputContext chatInputContext;

    /**
     * Receives messageBusConnection, so it can only be built after the connection exists.
     */
    ChatInputPasteController inputController;

    ChatInputFocusController inputFocusController;

    @Getter
    ChatInputTagsController inputTagsController;

    /**
     * Project message-bus connection that carries the four editor and add-to-chat subscriptions;
     * it is also handed to the paste controller.
     */
    MessageBusConnection messageBusConnection;

    /**
     * Its suggest popup is checked in focusLost so the focused look stays while the popup is open.
     */
    @Getter
    ChatInputSuggester chatInputSuggester;

    /**
     * Attached to the text area document in buildTextArea; doUndoOptimize detaches it while
     * restoring text, so the restore does not clear the undo snapshot it is reading from.
     */
    @Getter
    DocumentListener defaultDocumentListener = new DocumentAdapter() {
        @Override
        protected void textChanged(@NotNull final DocumentEvent e) {
            // Runs layout, tag and send checks first; the optimize check then compares the new
            // text with the text saved before optimization.
            checkTextValid();
            // Check if text has changed after optimization
            checkOptimizeStateOnTextChange();
        }
    };

    /**
     * Compared with "AiDeveloper" in setTextAreaPlaceholder to choose how the placeholder is
     * picked.
     */
    protected String sessionTab;

    /**
     * sessionType, for telemetry and requests
     */
    @Getter
    private String sessionType;

    /**
     * Find the input panel of the currently selected chat panel
     */
    @Nullable
    public static AskInputPanel getActiveInputPanel(Project project) {
        // Get the currently active chat panel
        ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(
                Constants.PLUGIN_NAME
        );
        // Each lookup step can come up empty: no tool window, no selected content, a disposer of
        // another type, or no current chat panel; any miss returns null.
        if (toolWindow != null) {
            Content selectedContent = toolWindow.getContentManager().getSelectedContent();
            if (selectedContent != null) {
                Disposable disposer = selectedContent.getDisposer();
                // The selected content's disposer is the tool window panel itself, which is how
                // the chat panel is reached from the content.
                if (disposer instanceof QoderToolWindowPanel lingmaToolWindowPanel) {
                    BaseChatPanel chatPanel = lingmaToolWindowPanel.getCurrentChatPanel();
                    if (chatPanel != null) {
                        return chatPanel.getInputPanel();
                    }
                }
            }
        }
        return null;
    }

    public AskInputPanel(Project project, BaseChatPanel baseChatPanel, String sessionTab) {
        // The session type is read first because ChatInputContext takes it as a constructor
        // argument.
        this.sessionType = baseChatPanel.getSessionTypeEnum().getType();
        this.project = project;
        this.sessionTab = sessionTab;

        this.chatInputContext = new ChatInputContext(project, this, baseChatPanel, sessionType);
        setLayout(new BorderLayout());
        // Draws a one-pixel top line in the editor background colour.
        setBorder(JBUI.Borders.customLine(ColorUtil.getEditorBackgroundColor(), 1, 0, 0, 0));

        // NOTE: 构建inputInternal区域
        inputTagsPanel = new ChatContextTagsPanel(chatInputContext, ChatContextTagsPanel.USAGE_INPUT_PANE);

        // Must run before the scroll pane is created, because the scroll pane's getPreferredSize
        // and setViewportView both use inputInternalPanel.
        buildInputInternalField();

        // Scroll pane around the input area, height capped at MAX_TEXTFIELD_HEIGHT
        jbScrollPane = new JBScrollPane(
                10
        ) {
            @Override
            public Dimension getPreferredSize() {
                // Width follows the content, height is capped: a 450 pixel tall content gives 300,
                // a 120 pixel content gives 120.
                Dimension textDim = inputInternalPanel.getPreferredSize();
                return new Dimension(textDim.width, Math.min(textDim.height, MAX_TEXTFIELD_HEIGHT));
            }

            @Override
            public void doLayout() {
                super.doLayout();
                // Calls the updateSendLayout hook after every layout pass of the scroll pane.
                updateSendLayout();
            }
        };
        jbScrollPane.setViewportView(inputInternalPanel);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder());
        jbScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jbScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        inputOperationPanel = new ChatInputOperationPanel(this.chatInputContext, this);
        // Clicks on the send button go through doSendMessage and its enable checks, like every
        // other send path.
        inputOperationPanel.addSendListener(e -> this.doSendMessage());
        
        // Set prompt optimization callbacks
        PromptOptimizeComponent optimizeComponent = inputOperationPanel.getPromptOptimizeComponent();
        // Optimize and undo clicks on the optimize component map to doOptimizePrompt and
        // doUndoOptimize of this panel.
        optimizeComponent.setOnOptimizeClick(e -> doOptimizePrompt());
        optimizeComponent.setOnUndoClick(e -> doUndoOptimize());

        // configInputPanel needs the tag panel, scroll pane and operation panel already built, and
        // configBasePanel needs inputPanel, so these two calls must stay in this order after
        // everything above.
        configInputPanel();
        configBasePanel();

        // NOTE： 3. 初始化数据和注册事件监听器
        inputFocusController = new ChatInputFocusController(this.chatInputContext, this.chatTextArea);
        // NOTE: inputPanel等初始化后，再初始化chatInputSuggester
        chatInputSuggester = new ChatInputSuggester(this.chatInputContext);

        // Sets the initial send and optimize state; with an empty text area the send button starts
        // disabled.
        checkSendButtonState();
        // Editor selection, active-file and add-to-chat events from anywhere in the project are
        // routed to the four handlers below.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(EditorSelectedCodeNotifier.EDITOR_SELECTED_CODE_NOTIFICATION, this::notifySelectedCode);
        messageBusConnection.subscribe(EditorActiveFileNotifier.EDITOR_ACTIVE_FILE_NOTIFICATION, this::notifyActiveFile);
        messageBusConnection.subscribe(AddToChatNotifier.ADD_TO_CHAT_NOTIFICATION, this::addFileTagToChat);
        messageBusConnection.subscribe(AddTextToChatNotifier.ADD_TEXT_TO_CHAT_NOTIFICATION, this::addTextToChat);

        // Created after the connection because it receives messageBusConnection.
        inputController = new ChatInputPasteController(chatInputContext, inputTagsPanel, chatTextArea, messageBusConnection);

        inputTagsController = new ChatInputTagsController(this.chatInputContext, this.inputTagsPanel, this.chatTextArea);

        // Walks the children of inputPanel, so it must run after every child has been added;
        // components added later get no focus listener.
        setupFocusListener();

        // NOTE：防止背景被递归更新
        SwingUtil.preventRecursiveBackgroundUpdateOnToolwindow(inputPanel);
    }

    /**
     * With both start and end line set, builds a sticky selected-code tag whose id combines the
     * file path and line range; otherwise the request is handled as a whole file. Nothing is added
     * when no suggest prompt is registered for the tag type.
     */
    private void addFileTagToChat( ActiveFileInfo meta ) {
        if ( null != meta.getStatLine() && null != meta.getEndLine() ) {
            SuggestPrompt suggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.SELECTED_CODE.getType());
            if ( null != suggestPrompt ) {
                addContextTag(
                        ChatContextTag.builder()
                                .id(TagUtil.getSelectCodeTagId(meta.getFilePath(), meta.getStatLine(), meta.getEndLine()))
                                .type(ChatContextTypeEnum.SELECTED_CODE.getType())
                                .text(meta.getFileName())
                                .statLine(meta.getStatLine())
                                .endLine(meta.getEndLine())
                                .payload(meta.getFilePath())
                                .contextProvider(suggestPrompt)
                                .componentType(ComponentTypeEnum.COMBOBOX.getType())
                                .extra(
                                        ChatContextTag.buildExtraOfChatContextTag(
                                                meta.getStatLine(), meta.getEndLine(), meta.getFilePath(), meta.getFileName(), meta.getSelectedCode()
                                        )
                                )
                                .sourceType(suggestPrompt.getSourceType())
                                .sticky(true)
                                .build()
                );
            }
        } else {
            // file to chat
            addFileToChat(meta);
        }
    }

    /**
     * Replaces the whole text of the text area rather than appending to it.
     */
    private void addTextToChat( String text ) {
        chatTextArea.setText(text);
    }

    /**
     * The file path serves as the tag id, which is what compareContextTag compares when
     * addContextTag inserts the tag; nothing is added if no suggest prompt is registered for the
     * file type.
     */
    private void addFileToChat( ActiveFileInfo meta ) {
        SuggestPrompt suggestPrompt = InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(ChatContextTypeEnum.FILE.getType());
        if ( null != suggestPrompt ) {
            addContextTag(
                    ChatContextTag.builder()
                            .id(meta.getFilePath())
                            .type(ChatContextTypeEnum.FILE.getType())
                            .text(meta.getFileName())
                            .payload(meta.getFilePath())
                            .contextProvider(suggestPrompt)
                            .componentType(ComponentTypeEnum.COMBOBOX.getType())
                            .extra(
                                    ChatContextTag.buildExtraOfChatFileContextTag(
                                            meta.getFileName(), meta.getFilePath(), meta.getFileProtocol(), meta.getContentType(), meta.getSelectedCode()
                                    )
                            )
                            .sourceType(suggestPrompt.getSourceType())
                            .sticky(true)
                            .build()
            );
        }
    }

    /**
     * Adds basePanel to this panel and inputPanel into basePanel, both at BorderLayout center.
     */
    protected void configBasePanel() {
        basePanel = new JPanel(new BorderLayout());
        this.basePanel.setBorder(JBUI.Borders.empty(10, 12));
        this.basePanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
        this.add(basePanel, BorderLayout.CENTER);
        this.basePanel.add(inputPanel, BorderLayout.CENTER);
    }

    protected void configInputPanel() {
        // Overriding setBackground means any colour passed in by a caller, including recursive
        // tool-window updates, is ignored in favour of the editor background.
        inputPanel = new RoundRectPanel(new BorderLayout()){
            @Override
            public void setBackground(Color bg) {
                // Let the input field background color not follow the input area background color
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }

            @Override
            public void refreshColor(EditorColorsScheme editorColorsScheme, Color newColor) {
                // Let the input field background color not follow the input area background color
                setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        // Tag row on top, scrolling text in the center and the operation bar at the bottom.
        this.inputPanel.setBorder(JBUI.Borders.empty(8, 12));
        this.inputPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        this.inputPanel.add(inputTagsPanel, BorderLayout.NORTH);
        this.inputPanel.add(jbScrollPane, BorderLayout.CENTER);
        this.inputPanel.add(inputOperationPanel, BorderLayout.SOUTH);
    }

    /**
     * A null selection drops current-file tags. Otherwise any tag with the same id is removed
     * first, then addOrUpdateTag at position 1 uses the comparator that treats any two
     * current-file tags as equal, so an existing current-file tag is matched by the new one. When
     * ChatAskTag.nonContext reports true for the text-area tags, the other context tags are
     * updated while current-file tags are kept.
     */
    private void notifySelectedCode( ActiveFileInfo afi ) {
        if ( null == afi ) {
            // reset code
            inputTagsPanel.removeTagsOfTypes(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE));
        } else {
            // editor, selectionModel, statLine endLine
            ChatContextTag tag = ChatContextTag.buildFromActiveFileInfo(afi);
            inputTagsPanel.removeCurrentTag(tag, compareContextTag(false, false));
            inputTagsPanel.addOrUpdateTag(1, tag, compareContextTag(true, false));
            if ( ChatAskTag.nonContext(this.getTags()) ) {
                updateContextTagsExceptReserves(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE), 1);
            }
        }
    }

    /**
     * Checks run in order: missing, blank or binary file clears current-file tags; a session flag
     * marking the current file as removed also clears them; a file on the ignore list leaves the
     * tags untouched.
     */
    private void notifyActiveFile( ActiveFileInfo afi ) {
        if ( null == afi || StringUtils.isBlank(afi.getFilePath()) || afi.getIsBinary() ) {
            // reset to null
            inputTagsPanel.removeTagsOfTypes(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE));
            return ;
        }
        // Check if file is removed by user
        ChatSessionContext chatSessionContext =
                (ChatSessionContext) ApplicationManager.getApplication().getUserData(
                        CosyKey.CHAT_SESSION_CONTEXT
                );
        if ( null != chatSessionContext && chatSessionContext.isCurrentFileRemoved() ) {
            // del current tag in currentSession
            inputTagsPanel.removeTagsOfTypes(Sets.newHashSet(ChatContextTypeEnum.CURRENT_FILE));
            return ;
        }

        // Check if file is in ignore list
        if ( TagUtil.isIgnoredFileInTags(afi.getFilePath()) ) {
            // file in ignore list, skip
            return ;
        }
        // editor, selectionModel, statLine endLine
        ChatContextTag tag = ChatContextTag.buildFromActiveFileInfo(afi);
        // Any previous tag with the same id is removed before the null check, so a file that
        // yields no tag still has its old tag removed.
        inputTagsPanel.removeCurrentTag(tag, compareContextTag(false, false));
        if (null == tag) {
            return ;
        }
        // The current file tag is not added in agent mode
        if (
                !ChatContextTypeEnum.CURRENT_FILE.getType().equals(tag.getType())
                || !ChatMode.AGENT.getMode().equals(this.getChatMode())
        ) {
            inputTagsPanel.addOrUpdateTag(1, tag, compareContextTag(true, false));
        }
    }

    /**
     * Returns null until the operation panel and its mode chooser exist; after that the mode comes
     * from ModeService and depends only on the project, not on this panel's chooser.
     */
    @Nullable
    public String getChatMode() {
        if (null == inputOperationPanel || null == inputOperationPanel.getModeChooser()) {
            return null;
        }
        return ModeService.getInstance().getSelectionModeItem(project).getMode();
    }

    /**
     * 比较两个tag全等，如果两个currentFile的tag，将视为同一条
     */
    @NotNull
    public static BiFunction<ChatContextTag, ChatContextTag, Boolean > compareContextTag( Boolean currentFileEquals, Boolean imageEquals) {
        // Example with both flags true: two current-file tags with ids a and b match at once. Two
        // image tags with ids x and y and no start line match when tag1's file path equals the
        // temp path that FileUtil.getTempPath builds from tag2's remote URL and local path. Any
        // other pair matches only on equal ids.
        return (tag1, tag2) -> {
            if (
                    currentFileEquals &&
                    (ChatContextTypeEnum.CURRENT_FILE.getType()).equals(tag1.getType())
                    && (ChatContextTypeEnum.CURRENT_FILE.getType()).equals(tag2.getType())
            ) {
                return true;
            }
            boolean isEquals = Objects.equals(tag1.getId(), tag2.getId());
            // Each of the four path comparisons requires the left side to be non-blank, so two
            // image tags that both lack paths stay distinct.
            if ( !isEquals && imageEquals
                    // if isEquals is false and image is equal, can replace it
                    && tag1.getStatLine() == null
                    && tag2.getStatLine() == null
                    && ChatContextTypeEnum.IMAGE.getType().equals(tag1.getType())
                    && ChatContextTypeEnum.IMAGE.getType().equals(tag2.getType())
            ) {
                String filePath1 = tag1.getFilePath();
                String filePath2 = tag2.getFilePath();
                String fileUrl1 = FileUtil.getTempPath(tag1.getRemoteFileUrl(), tag1.getLocalFilePath());
                String fileUrl2 = FileUtil.getTempPath(tag2.getRemoteFileUrl(), tag2.getLocalFilePath());
                return (StringUtils.isNotBlank(filePath1) &&Objects.equals(filePath1, filePath2))
                        || (StringUtils.isNotBlank(filePath1) && Objects.equals(filePath1, fileUrl2))
                        || (StringUtils.isNotBlank(fileUrl1) && Objects.equals(fileUrl1, filePath2))
                        || (StringUtils.isNotBlank(fileUrl1) && Objects.equals(fileUrl1, fileUrl2));
            }
            return isEquals;
        };
    }

    /**
     * The text area is built first because the wrapping panel adds it at once.
     */
    protected void buildInputInternalField() {
        buildTextArea();
        inputInternalPanel = new JPanel(new BorderLayout());
        inputInternalPanel.add(chatTextArea, BorderLayout.CENTER);
    }

    private void buildTextArea() {
        chatTextArea = new ChatInputTextArea(chatInputContext, this, "", -1);
        // Showing or hiding the placeholder changes what counts as sendable, so the send state is
        // rechecked on both.
        chatTextArea.addOnShowPlaceHolderListener(new AutoHeightTextArea.OnShowPlaceHolderListener() {
            @Override
            public void onShowPlaceHolder() {
                checkSendButtonState();
            }

            @Override
            public void onHiddenPlaceHolder() {
                checkSendButtonState();
            }
        });
        chatTextArea.getDocument().addDocumentListener( defaultDocumentListener );
        // When the auto-height text area changes size, revalidating lets the scroll pane recompute
        // its capped preferred height.
        chatTextArea.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                updateLayout();
            }
        });
    }

    /**
     * On focus gain the tag row enters its focus state and the border turns to the focus colour.
     * On focus loss both are kept while the suggest popup is showing, and the tag row also keeps
     * its state when the context add button reports isDisableBackgoundColorEvent; the panel is
     * repainted in every case.
     */
    private void setupFocusListener() {

        // When an element gets focus, add focus state to the entire inputTag
        SwingUtil.foreachChildComponent(this.inputPanel, (component) -> {
            component.addFocusListener(new FocusAdapter() {

                /**
                 * Invoked when a component gains the keyboard focus.
                 */
                @Override
                public void focusGained(final FocusEvent e) {
                    inputTagsPanel.setFocusState(true);

                    showInputPanelBorder();
                }

                @Override
                public void focusLost(final FocusEvent e) {
                    SuggestPromptPopupPanel suggestPromptPopupPanel = chatInputSuggester.getSuggestPromptPopupPanel();
                    if ( suggestPromptPopupPanel == null || !suggestPromptPopupPanel.isShowPopup() ) {
                        if (!inputTagsPanel.getContextAddButton().isDisableBackgoundColorEvent()) {
                            inputTagsPanel.setFocusState(false);
                        }
                        inputPanel.setBorderColor(null);
                    }
                    inputPanel.invalidate();
                    inputPanel.repaint();
                }
            });
        });
    }

    /**
     * setBorderColor(null) in focusLost removes the colour set here.
     */
    public void showInputPanelBorder() {
        this.inputPanel.setBorderColor(JBUI.CurrentTheme.Focus.focusColor());
        this.inputPanel.invalidate();
        this.inputPanel.repaint();
    }

    /**
     * Reset the current recentQueryIndexMap and recentQueryStartMap
     */
    public void resetRecentQueryIndex() {
        // Both maps live in the shared ChatInputContext, so every component holding that context
        // sees the reset.
        chatInputContext.getRecentQueryIndexMap().clear();
        chatInputContext.getRecentQueryStartMap().clear();
    }

    /**
     * send message
     */
    public void doSendMessage()  {
        // Three flags must all allow sending: the text area is enabled, the operation panel's send
        // flag, and the context's send flag; any one off makes the call return without a message.
        if (!this.chatTextArea.isEnabled() ||
                !this.inputOperationPanel.isSendEnabled() ||
                !chatInputContext.isSendEnabled()) {
            return;
        }

        // The text area decides whether its current content can be sent; a refusal returns before
        // anything is sent or cleared.
        if (!this.chatTextArea.canSend()) {
            return;
        }

        // The text area performs the send itself; the panel only clears input afterwards.
        this.chatTextArea.doSendMessage();

        clearAfterSent();
    }

    public void clearTextArea() {
        this.chatTextArea.clearTextArea();
    }

    /**
     * clear ui status and data status
     */
    public void clearAfterSent() {
        // Tags are read before the text area is cleared, so the list passed on is the one present
        // at send time.
        List<ChatContextTag> tags = getInputTagsPanel().getTags();

        this.chatTextArea.clearAfterSent();
        clearTagsAfterSend(tags);
        
        // Clear optimization state after sending
        inputOperationPanel.getPromptOptimizeComponent().clearTextBeforeOptimize();
        inputOperationPanel.getPromptOptimizeComponent().changeOptimizeLabelStyle(false, false);
    }

    public void clearTagsAfterSend(List<ChatContextTag> tags) {
        inputTagsPanel.removeAllTags();
    }

    /**
     * Revalidate then repaint so size changes in the text area propagate up the container tree.
     */
    public void updateLayout() {
        this.revalidate();
        this.repaint();
    }

    public void updateSendLayout() {

    }

    /**
     * If not login, disabled text area.
     */
    public void setState(AuthStatus status) {
        if (status.getStatus() == null || AuthStateEnum.LOGIN.getValue() != (status).getStatus()) {
            chatTextArea.setText("");
            chatTextArea.setEnabled(false);
            chatTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            chatTextArea.setPlaceholder(CosyBundle.message("chat.input.placeholder.require.login"));
            inputTagsPanel.setComponentEnabled( false);
            return;
        }

        // This writes the default back into the caller's status object.
        if (status.getWhitelist() == null) {
            // null 为非白，默认unknow
            status.setWhitelist(AuthWhitelistStatusEnum.UNKNOWN.getValue());
        }

        if (status.getWhitelist() == AuthWhitelistStatusEnum.PASS.getValue()) {
            chatTextArea.setEnabled(true);
            chatTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            chatTextArea.setPlaceholder(getNormalPlaceHolderBySessionTab());
            // A passing status also marks the history as empty in the shared context.
            setIsHistoryEmpty(true);
            inputTagsPanel.setComponentEnabled( true);
        } else {
            chatTextArea.setEnabled(false);
            inputTagsPanel.setComponentEnabled( false);
            chatTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            chatTextArea.setPlaceholder(CosyBundle.message("chat.input.placeholder.require.access"));
        }
    }

    /**
     * Chat mode gives the ask placeholder, edit mode the edit placeholder, and any other mode
     * value gives the agent placeholder.
     */
    private String getNormalPlaceHolderBySessionTab() {
        ChatModeItem modeItem = ModeService.getInstance().getSelectionModeItem(project);
        if (ChatMode.CHAT.getMode().equals(modeItem.getMode())) {
            return CosyBundle.message("chat.input.placeholder.normal.ask");
        } else if (ChatMode.EDIT.getMode().equals(modeItem.getMode())) {
            return CosyBundle.message("chat.input.placeholder.normal.edit");
        }
        return CosyBundle.message("chat.input.placeholder.normal.agent");
    }

    private String getContinuePlaceHolderBySessionTab() {
        return CosyBundle.message("chat.input.placeholder.continue");
    }

    /**
     * Relayout first, then tag row state, then send and optimize state, so the checks run on the
     * updated layout.
     */
    private void checkTextValid() {
        updateLayout();
        this.inputTagsPanel.checkState();
        checkSendButtonState();
    }

    /**
     * While the optimize request is running the method returns at once, so send stays disabled as
     * set by disableInputPanel. An empty text disables send; otherwise send depends on canSend and
     * the context send flag.
     */
    public void checkSendButtonState() {
        PromptOptimizeComponent optimizeComponent = inputOperationPanel.getPromptOptimizeComponent();
        
        // Don't check send button state during optimizing
        if (optimizeComponent.getPromptEnhanceStatus() == PromptEnhanceStatus.OPTIMIZING) {
            return;
        }
        
        String text = chatTextArea.getText();

        // Check if text is empty
        if (StringUtils.isEmpty(text)) {
            inputOperationPanel.setSendEnabled(false);
        } else {
            // Check if there are other valid tags
            checkSendButtonStateByTags();
        }
        
        // Update optimize button state
        int textLength = text == null ? 0 : text.length();
        boolean isOptimized = optimizeComponent.getPromptEnhanceStatus() == PromptEnhanceStatus.OPTIMIZED;
        // Enable optimize when text length is between 3 and 1000
        boolean enable = textLength >= 3 && textLength <= 1000;
        optimizeComponent.changeOptimizeLabelStyle(enable, isOptimized);
        
        // Update tooltip dynamically
        if (!isOptimized) {
            // Once optimized, the tooltip is left as the optimized-state component set it.
            optimizeComponent.updateOptimizeLabelTooltip(enable, textLength);
        }
    }

    /**
     * Perform prompt optimization
     */
    private void doOptimizePrompt() {
        // Applies the same 3 to 1000 character bounds as the button. Text, tags and text-area
        // elements are saved before the request starts so undo can restore them; the input is
        // disabled for the whole request and re-enabled on every outcome.
        PromptOptimizeComponent optimizeComponent = inputOperationPanel.getPromptOptimizeComponent();
        
        // Check if optimization is enabled
        if (!optimizeComponent.isOptimizeEnabled()) {
            return;
        }
        
        // Get current text
        String currentText = chatTextArea.getText();
        if (StringUtils.isEmpty(currentText) || currentText.length() < 3) {
            return;
        }
        
        // Check max length
        if (currentText.length() > 1000) {
            return;
        }
        
        // Save state before optimize
        optimizeComponent.saveTextBeforeOptimize(currentText);
        optimizeComponent.saveContextTagsBeforeOptimize(inputTagsPanel.getTags());
        optimizeComponent.saveTextAreaElementsBeforeOptimize(chatTextArea.getElements());
        
        // Set optimizing state
        optimizeComponent.startOptimizing();
        // Locks the text area and tags so the user cannot edit text that the result is about to
        // replace.
        disableInputPanel();
        
        // Record start time for telemetry
        int inputSize = currentText.length();
        long startTime = System.currentTimeMillis();
        
        // Build request
        GenerateInput input = chatInputContext.getBaseChatPanel().getInitInput();
        List<ChatAskTag> currentTags = getTags();
        List<ChatContextTag> contextTags = inputTagsPanel.getTags();
        
        SimpleTextDto simpleTextDto = new SimpleTextDto();
        simpleTextDto.setText(currentText);
        if (input.getChatContext() != null) {
            simpleTextDto.setLocaleLang(SettingUtil.getLocaleLang(input));
            simpleTextDto.setPreferredLanguage(SettingUtil.getPreferredLanguage());
        }
        simpleTextDto.setFeatures(ChatTaskUtil.getFeatureFromTag(currentTags));
        
        // The temporary ChatAskInput first yields image URLs and extras from the text-area and
        // context tags; later it receives the text and elements and is set on the input so
        // fillChatAskInputToQuestText can build the question text.
        ChatAskInput tempChatAskInput = new ChatAskInput();
        tempChatAskInput.setTags(currentTags);
        tempChatAskInput.setContextTags(contextTags);
        simpleTextDto.setImageUrls(ChatTaskUtil.getChatTaskImageUrls(tempChatAskInput));
        // add active file path in ide.
        simpleTextDto.setActiveFilePath(EditorUtil.getActiveFilePath());
        
        ChatTaskExtra extra = ChatTaskUtil.getChatTaskExtras(tempChatAskInput);
        input.setExtra(extra);
        ChatTaskUtil.configChatTaskExtraModel(project, input, sessionType);
        
        // Generate requestId
        String requestId = UUID.randomUUID().toString();

        // fill questionText with file context
        tempChatAskInput.setText(currentText);
        tempChatAskInput.setChatInputElements(chatTextArea.getElements());
        input.setChatAskInput(tempChatAskInput);
        String questionText = chatInputContext.getBaseChatPanel()
                .fillChatAskInputToQuestText(input, currentText);

        // Task name PROMPT_ENHANCE selects the enhancement task; the current mode, extras and
        // custom model settings are sent along with the question text.
        ChatAskParam chatAskParam = ChatAskParam.builder()
                .requestId(requestId)
                .chatTask(ChatTaskEnum.PROMPT_ENHANCE.getName())
                .chatContext(simpleTextDto)
                .sessionId(input.getChatContext().getSessionId())
                .codeLanguage(input.getChatContext().getFileLanguage())
                .questionText(questionText)
                .sessionType(sessionType)
                .targetAgent(input.getTargetAgent())
                .mode(getChatMode())
                .extra(extra)
                .pluginPayloadConfig(new PluginPayloadConfig(project))
                .shellType(CosyKey.PROJECT_SHELL_PATH_MAP.get(project.getBasePath()))
                .customModel(ChatTaskUtil.buildCustomModelParam())
                .build();
        
        // Execute in background
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            try {
                CosyServiceImpl cosyService = new CosyServiceImpl();
                PromptEnhanceResult result = cosyService.promptEnhance(project, chatAskParam);
                
                long costTime = System.currentTimeMillis() - startTime;
                
                ApplicationManager.getApplication().invokeLater(() -> {
                    // Success needs a non-null result, an isSuccess of TRUE and a non-empty
                    // enhanced prompt; anything else counts as failure with output size 0.
                    if (result != null && Boolean.TRUE.equals(result.getIsSuccess()) && 
                        StringUtils.isNotEmpty(result.getEnhancedPrompt())) {
                        // Optimization succeeded
                        telemetryOptimizeTrigger(requestId, inputSize, costTime, 
                                result.getEnhancedPrompt().length(), null);
                        
                        // Use replaceAllText to preserve tags and images
                        chatTextArea.replaceAllText(result.getEnhancedPrompt());
                        
                        // Stops optimizing, rechecks send state, re-enables input and restores
                        // focus in that order.
                        onOptimizeStopped(true);
                    } else {
                        // Optimization failed or returned empty result
                        String errorStatusCode = result != null ? result.getStatusCode() : null;
                        // A missing result is logged with a null error code, so its telemetry
                        // shows success as true even though the UI path treats it as failure.
                        telemetryOptimizeTrigger(requestId, inputSize, costTime, 0, errorStatusCode);
                        
                        Log.warn("Optimize prompt failed: " + 
                                (result != null ? String.format("[%s]%s", result.getStatusCode(), result.getErrorMessage()) : "result is null"));
                        
                        // Manually handle error instead of calling onOptimizeStopped to avoid double notification
                        inputOperationPanel.getPromptOptimizeComponent().stopOptimizing(false);
                        // Send state is rechecked after stopOptimizing, because during optimizing
                        // checkSendButtonState returns early.
                        checkSendButtonState();
                        enableInputPanel();
                        setTextFocus();
                        
                        // Show error notification
                        String userFriendlyMessage = getOptimizePromptErrorMessage(result, requestId);
                        // The toast is anchored to the optimize label so the error appears next to
                        // the control that started the request.
                        NotificationFactory.showToast(
                                inputOperationPanel.getPromptOptimizeComponent().getOptimizeLabel(),
                                MessageType.ERROR, userFriendlyMessage);
                    }
                });
                
            } catch (Exception exception) {
                // An exception from the service or from telemetry ends up here; telemetry uses
                // error code "exception" and runs on the pooled thread, and only the UI restore is
                // posted to the event thread.
                Log.warn("Optimize prompt failed", exception);
                
                long costTime = System.currentTimeMillis() - startTime;
                telemetryOptimizeTrigger(requestId, inputSize, costTime, 0, "exception");
                
                ApplicationManager.getApplication().invokeLater(() -> onOptimizeStopped(false));
            }
        });
    }

    /**
     * Get user-friendly error message for prompt optimization failure
     */
    private String getOptimizePromptErrorMessage(PromptEnhanceResult result, String requestId) {
        String DEFAULT_ERROR_MESSAGE = CosyBundle.message("message.prompt.optimize.failed.error");
        
        if (result == null || StringUtils.isEmpty(result.getStatusCode())) {
            return result != null && StringUtils.isNotEmpty(result.getErrorMessage())
                    ? result.getErrorMessage() : DEFAULT_ERROR_MESSAGE;
        }
        
        String statusCode = result.getStatusCode();
        String errMsg;
        
        if ("110".equals(statusCode)) {
            errMsg = CosyBundle.message("message.inlay.completion.reach.limit.error");
        } else if ("210".equals(statusCode)) {
            errMsg = DEFAULT_ERROR_MESSAGE;
        } else {
            errMsg = StringUtils.isNotEmpty(result.getErrorMessage()) ? result.getErrorMessage() : DEFAULT_ERROR_MESSAGE;
        }
        
        // Add context for better troubleshooting
        Map<String, Object> context = new HashMap<>();
        context.put("message", result.getErrorMessage());
        context.put("requestId", requestId);
        
        return ErrorCodeTextService.getErrorText(statusCode, errMsg, null, context);
    }

    /**
     * Undo optimization and restore original text
     */
    private void doUndoOptimize() {
        // Prefers restoring the saved text-area elements, which keep inline tags, and falls back
        // to plain text only when none were saved.
        PromptOptimizeComponent optimizeComponent = inputOperationPanel.getPromptOptimizeComponent();
        
        if (!optimizeComponent.isUndoEnabled()) {
            return;
        }
        
        // Disable document listener to avoid triggering checkOptimizeStateOnTextChange
        chatTextArea.getDocument().removeDocumentListener(defaultDocumentListener);
        
        try {
            // Restore text area content
            List<ChatInputElement> textAreaElements = optimizeComponent.getTextAreaElementsBeforeEnhance();
            if (textAreaElements != null && !textAreaElements.isEmpty()) {
                chatTextArea.recoverElements(textAreaElements);
            } else {
                // Fallback
                String textBeforeEnhance = optimizeComponent.getTextBeforeEnhance();
                if (StringUtils.isNotEmpty(textBeforeEnhance)) {
                    chatTextArea.replaceAllText(textBeforeEnhance);
                }
            }
            
            // Restore context tags
            List<ChatContextTag> contextTags = optimizeComponent.getContextTagsBeforeEnhance();
            // A null saved list leaves the current tags as they are, while an empty list is still
            // passed to recoverContextTags.
            if (contextTags != null) {
                inputTagsPanel.recoverContextTags(contextTags);
            }
            
            // Clear optimization state
            optimizeComponent.clearTextBeforeOptimize();
            
            // Update optimize button state
            optimizeComponent.changeOptimizeLabelStyle(true, false);
        } finally {
            // Re-enable document listener
            chatTextArea.getDocument().addDocumentListener(defaultDocumentListener);
        }
        
        // Telemetry
        telemetryOptimizeUndo();
    }

    /**
     * Check if text has changed after optimization
     */
    private void checkOptimizeStateOnTextChange() {
        // Acts only in the optimized state. It compares the current text with the text saved
        // before optimization: after a successful run the text is the enhanced prompt, so typing
        // one character leaves it different from the original and undo is dropped.
        PromptOptimizeComponent optimizeComponent = inputOperationPanel.getPromptOptimizeComponent();
        
        if (optimizeComponent.getPromptEnhanceStatus() != PromptEnhanceStatus.OPTIMIZED) {
            return;
        }
        
        String currentText = chatTextArea.getText();
        String textBeforeEnhance = optimizeComponent.getTextBeforeEnhance();
        
        // With nothing saved there is no undo to invalidate.
        if (StringUtils.isEmpty(textBeforeEnhance)) {
            return;
        }
        
        // Exact text comparison detects any change, even if length remains the same
        if (!currentText.equals(textBeforeEnhance)) {
            // Text has changed, clear undo state
            optimizeComponent.clearTextBeforeOptimize();
            
            // Update optimize button state
            int textLength = currentText.length();
            // Same inclusive 3 to 1000 character bounds as checkSendButtonState.
            boolean enable = textLength >= 3 && textLength <= 1000;
            optimizeComponent.changeOptimizeLabelStyle(enable, false);
        }
    }

    /**
     * Call this method when optimization stops
     */
    private void onOptimizeStopped(boolean isSuccess) {
        // stopOptimizing must come first so checkSendButtonState no longer returns early, and
        // enableInputPanel must come before setTextFocus, which only focuses an enabled and
        // editable text area.
        PromptOptimizeComponent optimizeComponent = inputOperationPanel.getPromptOptimizeComponent();
        
        optimizeComponent.stopOptimizing(isSuccess);
        checkSendButtonState();
        enableInputPanel();
        setTextFocus();
    }

    /**
     * Telemetry for optimize trigger
     */
    private void telemetryOptimizeTrigger(String requestId, int inputSize, long costTime, int outputSize, String errorCode) {
        // Success is inferred from a non-empty error code. Any failure inside is logged and
        // swallowed, so telemetry never interrupts the optimize flow on either thread.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("inputSize", String.valueOf(inputSize));
            map.put("costTime", String.valueOf(costTime));
            map.put("outputSize", String.valueOf(outputSize));
            // The session id comes from the chat panel's init input at the moment of recording.
            map.put("sessionId", chatInputContext.getBaseChatPanel().getInitInput().getChatContext().getSessionId());
            map.put("sessionType", sessionType);
            
            if (StringUtils.isNotEmpty(errorCode)) {
                map.put("errorCode", errorCode);
                map.put("success", "false");
            } else {
                map.put("success", "true");
            }
            
            // The request id passed here is the same one sent with the enhancement request.
            TelemetryService.getInstance().telemetry(project, TrackEventTypeEnum.PROMPT_ENHANCE_TRIGGER, requestId, map);
        } catch (Exception e) {
            Log.warn("Failed to record optimize trigger telemetry", e);
        }
    }

    /**
     * Telemetry for optimize undo
     */
    private void telemetryOptimizeUndo() {
        // Uses a fresh random id, so undo events are not linked to the trigger's request id.
        try {
            Map<String, String> map = new HashMap<>();
            map.put("sessionId", chatInputContext.getBaseChatPanel().getInitInput().getChatContext().getSessionId());
            map.put("sessionType", sessionType);
            
            TelemetryService.getInstance().telemetry(project, TrackEventTypeEnum.PROMPT_ENHANCE_UNDO, 
                    UUID.randomUUID().toString(), map);
        } catch (Exception e) {
            Log.warn("Failed to record optimize undo telemetry", e);
        }
    }

    private void checkSendButtonStateByTags() {
        // Send is enabled only when the text area can send and the context's send flag is on.
        if (this.getChatTextArea().canSend() && chatInputContext.isSendEnabled()) {
            inputOperationPanel.setSendEnabled(true);
        } else {
            inputOperationPanel.setSendEnabled(false);
        }
    }

    /**
     * Each call adds another cursor listener; enableInputPanel removes every listener of that
     * type, so one enable undoes any number of disables.
     */
    public void disableInputPanel() {
        // addMouseMotionListener
        addMouseMotionListener(new InputTextAreaCursorDisableListener(chatTextArea));
        // setEnabled(false)
        chatTextArea.setEditable(false);
        // Disabling the text area is what makes setTextFocus and doSendMessage refuse to act until
        // enableInputPanel runs.
        chatTextArea.setEnabled(false);
        chatTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        inputOperationPanel.setSendEnabled(false);
        inputTagsPanel.setComponentEnabled(false);
    }

    /**
     * Re-enables editing, the placeholder, send and the tag row, undoing each step of
     * disableInputPanel.
     */
    public void enableInputPanel() {
        // Remove mouse listener
        MouseMotionListener[] mouseMotionListeners = this.getMouseMotionListeners();
        for (MouseMotionListener listener : mouseMotionListeners) {
            if (listener instanceof InputTextAreaCursorDisableListener) {
                this.removeMouseMotionListener(listener);
            }
        }
        // setEnabled(true)
        chatTextArea.setEditable(true);
        // Re-enable the placeholder display
        chatTextArea.enablePlaceHolder();
        chatTextArea.setEnabled(true);
        chatTextArea.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        inputOperationPanel.setSendEnabled(true);
        inputTagsPanel.setComponentEnabled(true);
    }

    /**
     * Turns off both the button and the context flag; with the context flag off,
     * checkSendButtonStateByTags and doSendMessage both refuse, so later typing cannot re-enable
     * sending.
     */
    public void disableSendButton() {
        inputOperationPanel.setSendEnabled(false);
        this.chatInputContext.setSendEnabled(false);
    }

    /**
     * Restores both flags that disableSendButton turned off.
     */
    public void enableSendButton() {
        inputOperationPanel.setSendEnabled(true);
        this.chatInputContext.setSendEnabled(true);
    }

    public void setText(String text) {
        if (chatTextArea != null) {
            chatTextArea.setText(text);
        }
    }

    /**
     * Requests focus only when the text area is enabled and editable; besides the two focus
     * requests it posts a synthetic FOCUS_GAINED event to the text area.
     */
    public void setTextFocus() {
        if (
                chatTextArea != null &&
                chatTextArea.isEnabled() &&
                chatTextArea.isEditable()
        ) {
            this.chatTextArea.requestFocusInWindow();
            this.chatTextArea.grabFocus();
            // toolkit钩子，模拟获取焦点事件，出现界面交互的问题时使用
            // Keyboard focus management does not currently support ModalExclusionType.TOOLKIT_EXCLUDE 
            // and ModalExclusionType.APPLICATION_EXCLUDE type dialogs as focus owners or targets of focus requests.
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new FocusEvent(
                    this.chatTextArea,
                    FocusEvent.FOCUS_GAINED
            ));
        }

    }

    public void addTag(ChatAskTag tag) {
        if (chatTextArea != null) {
            chatTextArea.addTag(tag);
        }
    }

    /**
     * Offsets are passed to the text area unchanged; the range they describe is handled there.
     */
    public void addTag(int startOffset, int endOffset, ChatAskTag chatAskTag) {
        if (chatTextArea != null) {
            chatTextArea.addTag(startOffset, endOffset, chatAskTag);
        }
    }

    public void clearContent(int startOffset, int endOffset) {
        if (chatTextArea != null) {
            chatTextArea.clearContent(startOffset, endOffset);
        }
    }

    /**
     * Position -1 with both comparator flags on, so a new current-file tag or an image with a
     * matching path is treated as equal to an existing tag when it is added.
     */
    public void addContextTag(ChatContextTag chatContextTag) {
        if ( null != inputTagsPanel && null != chatContextTag ) {
            inputTagsPanel.addOrUpdateTag(-1, chatContextTag, compareContextTag(true, true));
        }
    }

    /**
     * Returns true if the tag already exists or fewer than 5 image tags are present
     */
    public boolean checkImageContextTagLimit( String id ) {
        // A blank id or an id already present passes. Otherwise only tags whose extra has a
        // contextType key and a fileType of "image", in any case, are counted: four such tags
        // pass, five fail.
        if (StringUtils.isBlank(id)) {
            return true;
        }
        List<ChatContextTag> tags = inputTagsPanel.getTags();
        boolean isExist = tags.stream().anyMatch(item -> id.equals(item.getId()));
        if (isExist) {
            return true;
        }
        int count = 0;
        for ( ChatContextTag item : tags ) {
            Map<String, Object> extra = item.getExtra();
            if ( null != extra && extra.containsKey("contextType") ) {
                String fileType = (String) extra.get("fileType");
                if ("image".equalsIgnoreCase(fileType)) {
                    count += 1;
                }
            }
        }
        return count < 5;
    }

    /**
     * clear all tags in input context tags
     */
    public void clearAllContextTags() {
        if ( null != inputTagsPanel ) {
            inputTagsPanel.removeAllTags();
        }
    }

    /**
     * Update context tags, keeping the reserved tag types
     */
    public void updateContextTagsExceptReserves(Set<ChatContextTypeEnum> reserveTagTypes, int mode) {
        // Reserving SELECTED_CODE also reserves CURRENT_FILE, and the caller's set is changed in
        // place, so it must be mutable. A current-file tag without a start line, meaning a whole
        // file, is then removed from both the tag row and the text-area tags before the other tags
        // are updated; mode is passed on unchanged.
        if (inputTagsPanel == null) {
            return ;
        }
        if (reserveTagTypes.contains(ChatContextTypeEnum.SELECTED_CODE)) {
            reserveTagTypes.add(ChatContextTypeEnum.CURRENT_FILE);
            Optional<ChatContextTag> currentFileTagOpt = inputTagsPanel.getTags()
                    .stream()
                    .filter(item -> item.getType() != null && item.getType().equals(ChatContextTypeEnum.CURRENT_FILE.getType()))
                    .findFirst();
            if (currentFileTagOpt.isPresent() && currentFileTagOpt.get().getStatLine() == null) {
                inputTagsPanel.removeById(currentFileTagOpt.get().getId());
                inputTagsPanel.removeAskInputTags(currentFileTagOpt.get());
            }
        }
        inputTagsPanel.updateTagsExcept(reserveTagTypes, mode);
    }

    /**
     * 将autoContextTag转换为fileTag或者selectedCodeTag保存在inputTagsPanel中
     */
    public void transferAutoContextTag( ChatContextTag tag ) {
        // Only current-file tags are converted; the passed tag object itself is changed.
        if (!ChatContextTypeEnum.CURRENT_FILE.getType().equals(tag.getType())) {
            return;
        }
        
        // No start line turns the tag into a file tag; a start line turns it into a selected-code
        // tag.
        if (tag.getStatLine() == null) {
            // tranfer autoContextTag to fileTag
            tag.setType(ChatContextTypeEnum.FILE.getType());
        } else if (tag.getStatLine() != null) {
            // else transfer autoContextTag to feature/selectedCode
            tag.setType(ChatContextTypeEnum.SELECTED_CODE.getType());
        }
        // The context provider is looked up again for the new type, since the old provider
        // belonged to the current-file type.
        tag.setContextProvider(
                InputConstants.SCOPE_SUGGEST_PROMPT_MAP.get(tag.getType())
        );
        // Matching by id alone, so the converted tag replaces an existing tag with the same id
        // instead of being merged with another current-file tag.
        inputTagsPanel.addOrUpdateTag(-1, tag, compareContextTag(false, false));
    }

    /**
     * 获取消息tag，不包含contextTags
     */
    public List<ChatAskTag> getTags() {
        // Returns an immutable empty list when the text area does not exist yet.
        if (chatTextArea != null) {
            return chatTextArea.getTags();
        }
        return List.of();
    }

    public void replaceTagWithText(ChatAskTag targetTag) {
        if ( null == chatTextArea || null == targetTag ) {
            return ;
        }
        // The tag is matched by id and replaced by its display text.
        chatTextArea.replaceTagWithText(targetTag, targetTag.getDisplayText(), (tag1, tag2) -> Objects.equals(tag1.getId(), tag2.getId()));
    }

    /**
     * Unlike clearAllContextTags, this also calls initTags after removing everything.
     */
    public void clearTags() {
        inputTagsPanel.removeAllTags();
        inputTagsPanel.initTags();
    }

    public void clearAll() {
        // Clears context tags and text only; text-area tags go with the text, and the optimize
        // state is untouched.
        clearAllContextTags();
        chatTextArea.setText("");
    }

    public void setTextAreaPlaceholder() {
        // The placeholder is left as is while the text contains tags.
        if (CollectionUtils.isNotEmpty(getTags())) {
            return;
        }
        inputTagsPanel.updateUiTexts();
        // For the "AiDeveloper" tab a disabled text area shows the continue placeholder and an
        // enabled one the mode-based placeholder.
        if ("AiDeveloper".equals(sessionTab)) {
            if (!chatTextArea.isEnabled()) {
                chatTextArea.setPlaceholder(getContinuePlaceHolderBySessionTab());
            } else {
                chatTextArea.setPlaceholder(getNormalPlaceHolderBySessionTab());
            }
        } else {
            GenerateInput initInput = chatInputContext.getBaseChatPanel().getInitInput();
            // A first round requires a history object with an empty ask-answer list; a null
            // history counts as not first, so it shows the continue placeholder.
            boolean isFirstRoundChat =
                    initInput.getChatHistory() != null && CollectionUtils.isEmpty(initInput.getChatHistory().getAskAnswerList());
            if ( BooleanUtils.isTrue(isFirstRoundChat) ) {
                chatTextArea.setPlaceholder(getNormalPlaceHolderBySessionTab());
            } else {
                chatTextArea.setPlaceholder(getContinuePlaceHolderBySessionTab());
            }
        }
    }

    /**
     * Posts a synthetic FOCUS_LOST event, which runs the focusLost logic from setupFocusListener
     * on the text area.
     */
    public void setTextFocusLost() {
        if ( null != chatTextArea ) {
            // reject focus
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new FocusEvent(
                    chatTextArea,
                    FocusEvent.FOCUS_LOST
            ));
        }
    }

    /**
     * Key listeners go to the text area instead of this panel; a listener added before the text
     * area exists is dropped.
     */
    @Override
    public void addKeyListener(KeyListener listener) {
        if (chatTextArea != null) {
            chatTextArea.addKeyListener(listener);
        }
    }

    public void addEnterKeyListener(AutoHeightTextArea.EnterKeyListener listener) {
        if (chatTextArea != null) {
            chatTextArea.addEnterKeyListener(listener);
        }
    }

    public void setIsHistoryEmpty(boolean isHistoryEmpty) {
        // Stored in the shared context's flag, where other components reading the context see it.
        this.chatInputContext.getHistoryEmpty().set(isHistoryEmpty);
    }

    /**
     * Reflects only the context flag, not the send button's own state.
     */
    public boolean isSendEnabled() {
        return chatInputContext.isSendEnabled();
    }

    public void setSendEnabled(boolean sendEnabled) {
        this.chatInputContext.setSendEnabled(sendEnabled);
    }
}
