/*
 * Renders one question card in a chat flow: a rounded panel whose header holds an avatar and a
 * toolbar of time, filter, restore and delete labels, and whose content area shows optional
 * context tags above the question rendered as markdown. Construction runs $$$setupUI$$$ first,
 * which calls createUIComponents and then lays out the panels. The constructor then fills the
 * content, restyles children, attaches a hover listener and subscribes to project message bus
 * topics. The requestId ties the card to its answer panel through mirrored hover topics, to
 * workspace snapshots for undo and redo, and to the record removed on delete. The restored flag
 * tracks whether an undo has been confirmed and switches the restore label between undo and redo.
 */
package com.tordenix.intellij.cosy.ui.search.generate;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.cosy.core.lsp.model.params.DelChatRecordParams;
import com.tordenix.intellij.qoder.layout.RightFlowLayout;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.ui.BaseComponent;
import com.tordenix.intellij.cosy.ui.chat.AIAssistantPanel;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.component.AvatarLabel;
import com.tordenix.intellij.qoder.ui.search.component.DynamicPanel;
import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.component.ToolbarLabel;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownStreamPanel;
import com.tordenix.intellij.qoder.ui.search.component.markdown.TextMarkdownComponent;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.enums.SnapshotStatusEnum;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatContextTagsPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputContext;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.model.Snapshot;
import com.tordenix.intellij.qoder.ui.search.topic.AnswerPanelMouseEnteredNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.AnswerPanelMouseExitedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.ChatFilteredNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QuestionFormDisableNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QuestionFormEnableNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QuestionFormMouseEnteredNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QuestionFormMouseExitedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyDateUtil;
import com.tordenix.intellij.qoder.util.CosyKeymapUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Card component for one asked question; the owner adds getComponent() to the chat flow and wires
 * delete and restore behaviour through addDeleteListener and addRestoreListener.
 */
public class ChatQuestionForm implements BaseComponent {

    private static final Logger LOG = Logger.getInstance(ChatQuestionForm.class);

    /**
     * Prefix for basePanel's Swing name, followed by the request id, so the card can be found by
     * name inside its container.
     */
    public static final String BASE_PANEL_NAME_PREFIX = "ChatQuestionForm_BasePanel_";

    protected JPanel basePanel;
    protected JPanel headerPanel;
    protected JPanel contentPanel;
    private JPanel headerToolbarPanel;

    private JLabel userInfoLabel;
    private JLabel timeLabel;

    private JLabel filteredIconLabel;

    private JLabel restoreLabel;

    protected JLabel deleteLabel;

    /**
     * Toast opened when the pointer enters the filter icon and hidden when it leaves.
     */
    private Balloon filterBalloon;

    /**
     * Markdown view of the question; it receives the rendered input elements first and then the
     * plain question value.
     */
    protected MarkdownStreamPanel questionText;

    /**
     * Raw question text, appended to questionText only when it is not blank.
     */
    private String value;

    private String requestId;

    /**
     * Time shown in timeLabel; it is the given question time, or the construction time when none
     * is given.
     */
    private Date date;

    private String sessionId;

    private MessageBusConnection messageBusConnection;

    private Project project;

    private String chatTask;
    private String sessionType;

    /**
     * True after an undo has been confirmed; it flips the restore label to redo and lets invalid
     * snapshots still count in hasChanges.
     */
    private boolean restored;

    @Getter
    ChatContextTagsPanel tagsPanel;
    /**
     * Created only when the question has at least one context tag; otherwise it stays null.
     */
    @Getter
    JPanel seperatorPanel;

    private GenerateAnswerPanel generateAnswerPanel;

    /**
     * Builds the card from the question text, its input and its request metadata; chatAskInput and
     * questionTime may be null.
     */
    public ChatQuestionForm(final Project project, JComponent parentComponent, final String value, final Date questionTime,
                            final ChatAskInput chatAskInput, final String requestId, final String chatTask,
                            final String sessionType,
                            GenerateAnswerPanel generateAnswerPanel) {
        // Must run before anything else here, because it creates basePanel, contentPanel, the
        // labels and headerToolbarPanel that the rest of the constructor uses.
        $$$setupUI$$$();
        this.value = value;
        this.project = project;
        this.chatTask = chatTask;
        this.sessionType = sessionType;
        this.requestId = requestId;
        this.generateAnswerPanel = generateAnswerPanel;
        this.restored = false;

        // Code blocks inside the question are capped at CODE_BLOCK_MAX_HEIGHT, which is 400.
        questionText = new MarkdownStreamPanel(project, parentComponent, generateAnswerPanel, CODE_BLOCK_MAX_HEIGHT);
        questionText.setContextTags(chatAskInput != null ? chatAskInput.getContextTags() : null);

        tagsPanel = new ChatContextTagsPanel(
                new ChatInputContext(project, null, null, sessionType),
                ChatContextTagsPanel.USAGE_QUESTION_PANEL
        );
        tagsPanel.setBorder(JBUI.Borders.empty(0, 12, 8, 12));

        // Stays null when there is no input, which skips both tag filling and the tag layout
        // below.
        List<ChatContextTag> tags = null;

        if (chatAskInput != null) {
            if (chatAskInput.getTags() != null) {
                questionText.setTags(chatAskInput.getTags());
            }
            if (chatAskInput.getChatInputElements() != null) {
                // Input elements are rendered as a markdown label string plus a newline, so they
                // come before the plain value appended further down.
                questionText.append(chatAskInput.toMarkdownLabelString(true), false);
                questionText.append("\n", false);
            }
            tags = chatAskInput.getContextTags();
        }

        if (tags != null) {
            tags.forEach(tagsPanel::addTag);
        }

        // With tags the content is stacked as tags panel (north), separator (center) and question
        // (south); with no tags, or an empty list, the question alone fills the center.
        if (tags != null && tags.size() > 0) {
            seperatorPanel = new JPanel(new BorderLayout());
            JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
            separator.setForeground(ColorUtil.getToolWindowBackgroundColor());
            seperatorPanel.add(separator, BorderLayout.CENTER);
            seperatorPanel.setBorder(JBUI.Borders.empty(0, 12, 8, 12));
            contentPanel.add(tagsPanel, BorderLayout.NORTH);
            contentPanel.add(seperatorPanel, BorderLayout.CENTER);
            contentPanel.add(questionText, BorderLayout.SOUTH);
        } else {
            contentPanel.add(questionText, BorderLayout.CENTER);
        }

        if (StringUtils.isNotBlank(value)) {
            questionText.append(value, false);
        }

        // Uses the cached auth status when available, so the avatar can be set without waiting for
        // a fresh login check.
        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);

        ((AvatarLabel) userInfoLabel).setStatus(authStatus);
        this.date = new Date();
        if (questionTime != null) {
            this.date = questionTime;
        }

        headerToolbarPanel.setBorder(JBUI.Borders.emptyTop(8));
        // Replaces the centered FlowLayout from setup with a right-aligned flow using a 16-pixel
        // horizontal gap.
        headerToolbarPanel.setLayout(new RightFlowLayout(FlowLayout.RIGHT, 16, 0));
        timeLabel.setText(CosyDateUtil.getAskTime(this.date));
        timeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        // The time is shown only while the pointer hovers over this card or its answer panel.
        timeLabel.setVisible(false);

        filteredIconLabel.setText("");
        filteredIconLabel.setIcon(LingmaIcons.SecurityIcon);
        filteredIconLabel.setBorder(JBUI.Borders.emptyRight(6));
        // Hovering the shield icon pops an info toast explaining that the chat was filtered;
        // leaving the icon hides it again.
        filteredIconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(final MouseEvent e) {
                filterBalloon = NotificationFactory.showToast(filteredIconLabel,
                        MessageType.INFO, CosyBundle.message("message.chat.filtered"));
            }

            @Override
            public void mouseExited(final MouseEvent e) {
                filterBalloon.hide();
            }
        });

        // Hidden and disabled until a filtered notification arrives for this request.
        filteredIconLabel.setVisible(false);
        filteredIconLabel.setEnabled(false);

        basePanel.setBackground(ColorUtil.getChatCardBackgroundColor());

        // Walks every descendant of the card. Components flagged with the codePane client property
        // keep their own look. Other plain JPanels become transparent with the child background,
        // except RoundRectPanel and ChatContextTagButton, which paint their own shape.
        SwingUtil.foreachChildComponent(basePanel, (cp) -> {
            Boolean isCodePane = (Boolean) ((JComponent) cp).getClientProperty("codePane");
            if (isCodePane != null && isCodePane) {
                return;
            }
            if (cp != basePanel && cp instanceof JPanel
                    && !(cp instanceof RoundRectPanel)
                    && !(cp instanceof ChatContextTagButton)) {
                ((JPanel) cp).setOpaque(false);
                cp.setBackground(ColorUtil.getChatCardChildBackgroundColor());
            }
        });

        headerPanel.setBorder(JBUI.Borders.empty(0, 12));

        // The hover listener is attached to each descendant, so the toolbar appears whichever
        // child the pointer is over. baseMouseListener is a field initializer, so it is already
        // set when this line runs.
        SwingUtil.foreachChildComponent(basePanel, (cp) -> cp.addMouseListener(baseMouseListener));

        // Makes the markdown children transparent so the card background shows through the
        // question text.
        SwingUtil.foreachChildComponent(questionText, (cp) -> ((JComponent) cp).setOpaque(false));

        // The topics cover relocalizing texts, showing the filter icon, mirroring hover from the
        // answer panel, and greying out or restoring the card; each handler acts only when this
        // card is affected.
        messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER,
                (LanguageChangedNotifier) this::updateUiTexts);
        messageBusConnection.subscribe(ChatFilteredNotifier.CHAT_FILTERED_NOTIFICATION,
                (ChatFilteredNotifier) this::showChatFilteredMessage);
        messageBusConnection.subscribe(AnswerPanelMouseEnteredNotifier.MOUSE_ENTERED_NOTIFIER,
                (AnswerPanelMouseEnteredNotifier) this::mouseEntered);
        messageBusConnection.subscribe(AnswerPanelMouseExitedNotifier.MOUSE_EXITED_NOTIFIER,
                (AnswerPanelMouseExitedNotifier) this::mouseExited);
        messageBusConnection.subscribe(QuestionFormDisableNotifier.QUESTION_FORM_DISABLE_NOTIFIER,
                (QuestionFormDisableNotifier) this::disableChatQuestionForm);
        messageBusConnection.subscribe(QuestionFormEnableNotifier.QUESTION_FORM_ENABLE_NOTIFIER,
                (QuestionFormEnableNotifier) this::enableChatQuestionForm);
    }

    /**
     * Hover handler for the card itself. Entering shows the time, shows delete except in developer
     * sessions, and shows restore only when hasChanges is true. Entering and leaving publish this
     * card's request id so the answer panel with the same id can mirror the state.
     */
    protected MouseListener baseMouseListener = new MouseAdapter() {
        @Override
        public void mouseEntered(final MouseEvent e) {
            timeLabel.setVisible(true);
            deleteLabel.setVisible(!SessionTypeEnum.DEVELOPER.getType().equals(sessionType));
            restoreLabel.setVisible(hasChanges());
            project.getMessageBus().syncPublisher(QuestionFormMouseEnteredNotifier.MOUSE_ENTERED_NOTIFIER)
                    .mouseEntered(getRequestId());
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            timeLabel.setVisible(false);
            deleteLabel.setVisible(false);
            restoreLabel.setVisible(false);
            project.getMessageBus().syncPublisher(QuestionFormMouseExitedNotifier.MOUSE_EXITED_NOTIFIER)
                    .mouseExited(getRequestId());
        }
    };

    /**
     * Mirrors the hover state when the answer panel of the same request is entered; the null-safe
     * comparison ignores events for other cards.
     */
    private void mouseEntered(String requestId) {
        if (StringUtils.equals(this.requestId, requestId)) {
            timeLabel.setVisible(true);
            deleteLabel.setVisible(!SessionTypeEnum.DEVELOPER.getType().equals(sessionType));
            restoreLabel.setVisible(hasChanges());
            // Revalidate and repaint so the toolbar re-lays out after the labels change
            // visibility.
            headerToolbarPanel.revalidate();
            headerToolbarPanel.repaint();
        }
    }

    /**
     * Hides the hover-only labels when the matching answer panel is left.
     */
    private void mouseExited(String requestId) {
        if (StringUtils.equals(this.requestId, requestId)) {
            timeLabel.setVisible(false);
            deleteLabel.setVisible(false);
            restoreLabel.setVisible(false);
            headerToolbarPanel.revalidate();
            headerToolbarPanel.repaint();
        }
    }

    /**
     * Searches the workspace snapshots for one with this request id that is not OUTDATED and is
     * either valid or reached after a confirmed undo. For example, an invalid snapshot gives false
     * before an undo but true once restored is set, so redo stays reachable.
     */
    private boolean hasChanges() {
        AIAssistantPanel panel = (AIAssistantPanel) generateAnswerPanel.getGenerateContentForm();
        return panel.getWorkingSpacePanel().getSnapshots().get().stream()
                .anyMatch(e -> StringUtils.equals(e.getRequestId(), requestId)
                        && !SnapshotStatusEnum.OUTDATED.id.equals(e.getStatus())
                        && (!e.isInvalid() || restored));
    }

    @Override
    public int getPreferredWidth() {
        return 0;
    }

    @Override
    public int getPreferredHeight() {
        return 0;
    }

    @Override
    public JComponent getComponent() {
        return basePanel;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Renames basePanel only when the id is not blank and the panel exists; a blank id leaves the
     * earlier name in place.
     */
    public void setRequestId(String requestId) {
        this.requestId = requestId;

        if (StringUtils.isNotBlank(requestId) && basePanel != null) {
            basePanel.setName(BASE_PANEL_NAME_PREFIX + requestId);
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Shows the filter icon without checking any request id, unlike the message bus handler below.
     */
    public void showChatFilteredMessage() {
        this.filteredIconLabel.setEnabled(true);
        this.filteredIconLabel.setVisible(true);
    }

    /**
     * Creates the components whose types differ from plain Swing ones; $$$setupUI$$$ then adds
     * them to the layout.
     */
    private void createUIComponents() {
        basePanel = new RoundRectPanel() {
            @Override
            public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
                // On a theme change, plain JPanel descendants take the card background again,
                // while RefreshColorComponent instances are left to recolor themselves.
                SwingUtil.foreachChildComponent(basePanel, (cp) -> {
                    if (cp instanceof JPanel && !(cp instanceof RefreshColorComponent)) {
                        cp.setBackground(ColorUtil.getChatCardBackgroundColor());
                    }
                });
            }
        };
        ((RoundRectPanel) basePanel).setCornorBackgroundColor(ColorUtil.getToolWindowBackgroundColor());
        // During construction this runs before the constructor assigns requestId, so the panel
        // gets its name later through setRequestId.
        if (StringUtils.isNotBlank(requestId)) {
            basePanel.setName(BASE_PANEL_NAME_PREFIX + requestId);
        }
        basePanel.setBackground(ColorUtil.getChatCardBackgroundColor());

        headerPanel = new DynamicPanel(40, ColorUtil.getChatCardBackgroundColor());
        headerPanel.setBorder(JBUI.Borders.empty());

        userInfoLabel = new AvatarLabel(null, 20);

        // Starts with the undo icon and hidden; hover logic and the restore listener change its
        // icon and visibility.
        restoreLabel = new JLabel(LingmaIcons.UndoGrey20Icon);
        restoreLabel.setBorder(JBUI.Borders.emptyLeft(6));
        restoreLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        restoreLabel.setVisible(false);

        deleteLabel = new ToolbarLabel(LingmaIcons.DeleteGreyIcon,
                LingmaIcons.DeleteGreyIcon, LingmaIcons.DeleteGreyIcon);
        deleteLabel.setBorder(JBUI.Borders.emptyLeft(6));
        deleteLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        deleteLabel.setVisible(false);
    }

    /**
     * Re-reads the localized strings after a language change; the restore tooltip follows the
     * restored flag, so it reads redo after an undo and undo otherwise.
     */
    private void updateUiTexts() {
        timeLabel.setText(CosyDateUtil.getAskTime(this.date));
        deleteLabel.setToolTipText(CosyBundle.message("chat.delete.tooltip"));
        restoreLabel.setToolTipText(CosyBundle.message(restored
                ? "chat.redo.tooltip"
                : "chat.undo.tooltip"));
    }


    /**
     * Reacts only to the filtered notification whose id equals this card's request id.
     */
    private void showChatFilteredMessage(String requestId) {
        if (this.requestId.equals(requestId)) {
            filteredIconLabel.setEnabled(true);
            filteredIconLabel.setVisible(true);
        }
    }

    /**
     * Wires the delete icon. Removing the question and answer from flowPanel also removes a
     * clear-context marker placed directly after the answer, and the record behind it is deleted.
     * The callback runs after the removals and before the language service deletes this request's
     * record and telemetry is sent.
     */
    public void addDeleteListener(final JPanel flowPanel, final JComponent chatQuestionForm, final JComponent chatAnswerPanel, Computable<Boolean> callback) {
        deleteLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                for (int index = 0; index < flowPanel.getComponentCount(); index++) {

                    // The bound check keeps index + 1 in range, so only the component right after
                    // the answer panel is inspected.
                    if (flowPanel.getComponent(index).equals(chatAnswerPanel) && index < flowPanel.getComponentCount() - 1) {
                        Component nextComponent = flowPanel.getComponent(index + 1);
                        if (nextComponent != null) {
                            String panelName = nextComponent.getName();
                            // A marker named, say, clearContext_abc is removed and its record with
                            // id abc is deleted in the same session; the loop then stops.
                            if (panelName != null && panelName.startsWith("clearContext_")) {
                                flowPanel.remove(index + 1);
                                String clearChatRequestId = panelName.replace("clearContext_", "");
                                DelChatRecordParams delChatRecordParams = new DelChatRecordParams(sessionId, clearChatRequestId);
                                Cosy.INSTANCE.getLanguageService(project).deleteChatById(delChatRecordParams);
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // Both panels are removed by reference, whether or not a marker was found.
                flowPanel.remove(chatAnswerPanel);
                flowPanel.remove(chatQuestionForm);
                callback.compute();
                DelChatRecordParams delChatRecordParams = new DelChatRecordParams(sessionId, requestId);
                Cosy.INSTANCE.getLanguageService(project).deleteChatById(delChatRecordParams);
                TelemetryService.getInstance().telemetryChatDelete(project, requestId, sessionId, chatTask,
                        SessionTypeEnum.getByType(sessionType).getTelemetryType());
            }
        });
    }

    /**
     * Wires the restore icon to toggle between undo (confirm, then switch to the next snapshot)
     * and redo (switch back to the first snapshot).
     */
    public void addRestoreListener() {
        restoreLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                AIAssistantPanel panel = (AIAssistantPanel) generateAnswerPanel.getGenerateContentForm();
                // Finds the first snapshot with this request id. With snapshots [s0, s1, s2] and a
                // match at s1, index is 1 and undo targets s2. A match at s2 or no match returns
                // early, because there is no following snapshot to switch to.
                int index = -1;
                List<Snapshot> snapshots = panel.getWorkingSpacePanel().getSnapshots().get();
                for (int i = 0; i < snapshots.size(); i++) {
                    if (StringUtils.equals(snapshots.get(i).getRequestId(), requestId)) {
                        index = i;
                        break;
                    }
                }
                if (index < 0 || index >= snapshots.size() - 1) {
                    return;
                }

                // Redo stops any running chat sync, switches from the current snapshot to the
                // first one in the list, and restores the undo icon and tooltip without asking for
                // confirmation.
                if (restored) {
                    generateAnswerPanel.stopChatSync();
                    panel.getWorkingSpacePanel().switchSnapshot(panel.getWorkingSpacePanel().getCurrentSnapShot().get(), snapshots.get(0));
                    restoreLabel.setIcon(LingmaIcons.UndoGrey20Icon);
                    restoreLabel.setToolTipText(CosyBundle.message("chat.undo.tooltip"));
                    restored = false;
                } else {
                    // Undo opens a confirmation dialog just below and left of the click point. The
                    // label changes to redo and restored is set only in the dialog callback, not
                    // as soon as the dialog opens.
                    panel.getWorkingSpacePanel().createSwitchSnapshotConfirmDialog(
                            new Point(e.getLocationOnScreen().x - 10, e.getLocationOnScreen().y + 10),
                            panel.getWorkingSpacePanel().getCurrentSnapShot().get(),
                            snapshots.get(index + 1),
                            CosyBundle.message("chat.undo.dialog.title"),
                            CosyBundle.message("chat.redo.dialog.ok", CosyKeymapUtil.getKeyStrokeShortcutText(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))),
                            CosyBundle.message("chat.redo.dialog.cancel", CosyKeymapUtil.getEscKeyText() ),
                            CosyBundle.message("chat.undo.dialog.content"),
                            unused -> {
                                restoreLabel.setIcon(LingmaIcons.RedoGrey20Icon);
                                restoreLabel.setToolTipText(CosyBundle.message("chat.redo.tooltip"));
                                restored = true;
                            });
                }
            }
        });
    }

    /**
     * Greys out this card when its request id is in the list; a null or empty list is ignored.
     */
    public void disableChatQuestionForm(List<String> requestIds) {
        if (CollectionUtils.isEmpty(requestIds)) {
            return;
        }

        if (requestIds.contains(getRequestId())) {
            userInfoLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            // Separators keep their own color; every other content child and the text markdown
            // blocks switch to the auxiliary color or disabled text.
            SwingUtil.foreachChildComponent(contentPanel, (cp) -> {
                if (!(cp instanceof JSeparator)) {
                    cp.setForeground(ColorUtil.getAuxiliaryForegroundColor());
                }
            });
            if (CollectionUtils.isNotEmpty(questionText.getBlocks())) {
                questionText.getBlocks().forEach((block) -> {
                    MarkdownComponent component = block.getComponent();
                    if (component != null && component instanceof TextMarkdownComponent) {
                        TextMarkdownComponent textMarkdownComponent = (TextMarkdownComponent) component;
                        textMarkdownComponent.disableTextMarkdown();
                    }
                });
            }
        }
    }

    /**
     * Counterpart of disableChatQuestionForm; it restores the normal text color and re-enables the
     * markdown blocks for matching ids.
     */
    public void enableChatQuestionForm(List<String> requestIds) {
        if (CollectionUtils.isEmpty(requestIds)) {
            return;
        }

        if (requestIds.contains(getRequestId())) {
            userInfoLabel.setForeground(ColorUtil.getTextForegroundColor());
            SwingUtil.foreachChildComponent(contentPanel, (cp) -> {
                if (!(cp instanceof JSeparator)) {
                    cp.setForeground(ColorUtil.getTextForegroundColor());
                }
            });
            if (CollectionUtils.isNotEmpty(questionText.getBlocks())) {
                questionText.getBlocks().forEach((block) -> {
                    MarkdownComponent component = block.getComponent();
                    if (component != null && component instanceof TextMarkdownComponent) {
                        TextMarkdownComponent textMarkdownComponent = (TextMarkdownComponent) component;
                        textMarkdownComponent.enableTextMarkdown();
                    }
                });
            }
        }
    }

    /**
     * Lays out the form around the custom components built in createUIComponents.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Runs first because the lines below configure basePanel, headerPanel, userInfoLabel,
        // restoreLabel and deleteLabel, which it instantiates.
        createUIComponents();
        basePanel.setLayout(new BorderLayout(0, 0));
        headerPanel.setLayout(new BorderLayout(0, 0));
        basePanel.add(headerPanel, BorderLayout.NORTH);
        userInfoLabel.setText("Label");
        headerPanel.add(userInfoLabel, BorderLayout.WEST);
        headerToolbarPanel = new JPanel();
        // This layout is replaced by the constructor's right-aligned flow.
        headerToolbarPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 3));
        headerToolbarPanel.setMinimumSize(new Dimension(66, 20));
        headerToolbarPanel.setPreferredSize(new Dimension(240, 20));
        headerPanel.add(headerToolbarPanel, BorderLayout.EAST);
        timeLabel = new JLabel();
        timeLabel.setText("");
        headerToolbarPanel.add(timeLabel);
        filteredIconLabel = new JLabel();
        filteredIconLabel.setText("");
        headerToolbarPanel.add(filteredIconLabel);
        restoreLabel.setText("");
        // Initial tooltips come from the messageBundle resource bundle; updateUiTexts later
        // replaces them with CosyBundle text on a language change.
        restoreLabel.setToolTipText(ResourceBundle.getBundle("messageBundle").getString("chat.undo.tooltip"));
        headerToolbarPanel.add(restoreLabel);
        deleteLabel.setText("");
        deleteLabel.setToolTipText(ResourceBundle.getBundle("messageBundle").getString("chat.delete.tooltip"));
        headerToolbarPanel.add(deleteLabel);
        contentPanel = new JPanel();
        contentPanel.setLayout(new BorderLayout(0, 0));
        basePanel.add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {return basePanel;}

    /**
     * Height cap for code blocks in the question; as a static constant it is already set when the
     * constructor reads it.
     */
    private static final int CODE_BLOCK_MAX_HEIGHT = 400;
}
