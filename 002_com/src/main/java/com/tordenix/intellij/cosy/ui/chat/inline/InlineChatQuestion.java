/*
 * Renders one user question in the inline chat as a row: avatar, markdown question body, and a
 * hidden filter icon. The constructor fills the markdown panel with the ask input's element label
 * and then the raw question text, collects the context tags, and builds the layout. Only after
 * that does it clear the backgrounds of the plain nested panels. It also subscribes to the project
 * message bus, so a filter notification carrying this question's request id reveals the icon, and
 * hovering the icon shows an info toast.
 */
package com.tordenix.intellij.cosy.ui.chat.inline;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.ui.BaseComponent;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.cosy.ui.search.component.AvatarLabel;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.chat.ChatContextTagButton;
import com.tordenix.intellij.qoder.ui.search.component.markdown.MarkdownStreamPanel;
import com.tordenix.intellij.cosy.ui.search.generate.GenerateAnswerPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatContextTagsPanel;
import com.tordenix.intellij.qoder.ui.search.generate.input.ChatInputContext;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatContextTag;
import com.tordenix.intellij.qoder.ui.search.topic.ChatFilteredNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.LoginUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

public class InlineChatQuestion implements BaseComponent {
    private static Logger LOG = Logger.getInstance(InlineChatQuestion.class);
    public static final String BASE_PANEL_NAME_PREFIX = "InlineChatQuestion_BasePanel_";

    private static final int CODE_BLOCK_MAX_HEIGHT = 400;
    protected JPanel basePanel;
    protected JPanel headerPanel;
    protected JPanel contentPanel;
    private JPanel filterLabelPanel;
    private JLabel userInfoLabel;
    JPanel userinfoPanel;
    private JLabel filteredIconLabel;
    private Balloon filterBalloon;
    protected MarkdownStreamPanel questionText;
    private String value;
    private String requestId;
    @Setter
    @Getter
    private String sessionId;
    private MessageBusConnection messageBusConnection;
    private Project project;
    private String chatTask;
    private String sessionType;
    @Getter
    ChatContextTagsPanel tagsPanel;
    private GenerateAnswerPanel generateAnswerPanel;

    public InlineChatQuestion(Project project, JComponent parentComponent, String value, Date questionTime,
                              ChatAskInput chatAskInput, String requestId, String chatTask,
                              String sessionType, GenerateAnswerPanel generateAnswerPanel) {
        this.value = value;
        this.project = project;
        this.chatTask = chatTask;
        this.sessionType = sessionType;
        this.requestId = requestId;
        this.generateAnswerPanel = generateAnswerPanel;
        // questionText must exist before configInlineChatQuestionForm runs, because that method
        // adds it to the content panel.
        questionText = new MarkdownStreamPanel(project, parentComponent, generateAnswerPanel, CODE_BLOCK_MAX_HEIGHT, new VerticalFlowLayout(VerticalFlowLayout.MIDDLE, 0, 0, true, false), parentComponent.getBackground());
        questionText.setContextTags(chatAskInput != null ? chatAskInput.getContextTags() : null);
        // The tags panel is built with a context that has no editor-side parts and uses the
        // question-panel usage. It is filled here but hidden later by configContentPanel.
        tagsPanel = new ChatContextTagsPanel(new ChatInputContext(project, null, null, sessionType), ChatContextTagsPanel.USAGE_QUESTION_PANEL);
        List<ChatContextTag> tags = null;
        if (chatAskInput != null) {
            if (chatAskInput.getTags() != null) {
                questionText.setTags(chatAskInput.getTags());
            }
            // Element labels come before the typed value and are separated from it by a newline.
            // When elements are present, the body reads as a label line followed by the question
            // text.
            if (chatAskInput.getChatInputElements() != null) {
                questionText.append(chatAskInput.toMarkdownLabelString(false), false);
                questionText.append("\n", false);
            }
            tags = chatAskInput.getContextTags();
        }
        if (tags != null) {
            tags.forEach(tagsPanel::addTag);
        }
        configInlineChatQuestionForm();
        // A blank or null question appends nothing, leaving only any element label.
        if (StringUtils.isNotBlank(value)) {
            questionText.append(value, false);
        }

        AuthStatus authStatus = LoginUtil.getAuthStatusCacheFirst(project);
        ((AvatarLabel) this.userInfoLabel).setStatus(authStatus);
        filteredIconLabel.setText("");
        filteredIconLabel.setIcon(LingmaIcons.SecurityIcon);
        filteredIconLabel.setBorder(JBUI.Borders.emptyRight(6));
        // Entering shows an info toast and stores its balloon; exiting hides that stored balloon.
        filteredIconLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                filterBalloon = NotificationFactory.showToast(
                        filteredIconLabel, MessageType.INFO, CosyBundle.message("message.chat.filtered"));
            }

            @Override
            public void mouseExited(MouseEvent e) {
                filterBalloon.hide();
            }
        });
        // The icon stays hidden and disabled until showChatFilteredMessage sees this question's
        // request id.
        filteredIconLabel.setVisible(false);
        filteredIconLabel.setEnabled(false);
        // Makes nested plain JPanels transparent with the card child colour. Some components keep
        // their own background: basePanel, rounded panels, tag buttons, and anything whose
        // codePane client property is true. Every child is cast to JComponent here.
        SwingUtil.foreachChildComponent(basePanel, cp -> {
            Boolean isCodePane = (Boolean) ((JComponent) cp).getClientProperty("codePane");
            if (isCodePane == null || !isCodePane) {
                if (cp != basePanel && cp instanceof JPanel && !(cp instanceof RoundRectPanel) && !(cp instanceof ChatContextTagButton)) {
                    ((JPanel) cp).setOpaque(false);
                    cp.setBackground(ColorUtil.getChatCardChildBackgroundColor());
                }
            }
        });
        // The connection is kept in a field, and the subscription lasts as long as that connection
        // stays open.
        messageBusConnection = project.getMessageBus().connect();

        messageBusConnection.subscribe(ChatFilteredNotifier.CHAT_FILTERED_NOTIFICATION,
                (ChatFilteredNotifier) this::showChatFilteredMessage);

        configContentPanel(null);
    }


    /**
     * Hides the tags panel and shows the question body, whatever argument is passed.
     */
    private void configContentPanel(List<ChatContextTag> tags) {
        getTagsPanel().setVisible(false);
        questionText.setVisible(true);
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


    /**
     * Runs for every filtered request on the bus, and only a matching id shows the icon.
     * this.requestId must be non-null, since equals is called on it.
     */
    private void showChatFilteredMessage(String requestId) {
        if (this.requestId.equals(requestId)) {
            filteredIconLabel.setEnabled(true);
            filteredIconLabel.setVisible(true);
        }
    }

    /**
     * Each side element sits at NORTH of its own BorderLayout panel, so the avatar and the filter
     * icon stay at the top instead of stretching to the question's height. The avatar hides its
     * name.
     */
    private void configInlineChatQuestionForm() {
        basePanel = new JPanel(new BorderLayout());
        userInfoLabel = new AvatarLabel(null, 20);
        ((AvatarLabel) userInfoLabel).setHideName(true);
        userinfoPanel = new JPanel(new BorderLayout());
        userinfoPanel.add(userInfoLabel, BorderLayout.NORTH);

        filteredIconLabel = new JLabel("");
        filterLabelPanel = new JPanel(new BorderLayout());
        filterLabelPanel.setBorder(JBUI.Borders.empty());
        filterLabelPanel.add(filteredIconLabel, BorderLayout.NORTH);

        contentPanel = new JPanel(new BorderLayout());
        contentPanel.setBorder(JBUI.Borders.empty(1, 0, 0, 0));
        contentPanel.add(questionText, BorderLayout.CENTER);

        basePanel.add(userinfoPanel, BorderLayout.WEST);
        basePanel.add(contentPanel, BorderLayout.CENTER);
        basePanel.add(filterLabelPanel, BorderLayout.EAST);
    }
}
