/*
 * Renders one saved chat session as a clickable card in the history list, showing a truncated
 * title, an optional "@AiDeveloper" tag, the relative modification time, the project name and a
 * delete icon that is visible only while the pointer is over the card. Clicking the card, except
 * on the delete icon, either switches to the chat panel already showing that session or stops that
 * panel's chat, then fetches the session from the language service and publishes it on the project
 * message bus for recovery. Clicking the delete icon asks the language service to delete the
 * session; on success the cell removes itself through its ChatHistoryPanel and then calls the
 * listener's onDeleted. A language-change subscription re-renders the time label.
 */
package com.tordenix.intellij.qoder.ui.search.generate;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.CosyStartupAdapter;
import com.tordenix.intellij.qoder.core.CosyStartupListener;
import com.tordenix.intellij.qoder.core.lsp.model.model.ChatSession;
import com.tordenix.intellij.qoder.core.lsp.model.params.DelChatSessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetChatSessionParams;
import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.search.util.StringCheckUtil;
import com.tordenix.intellij.cosy.ui.chat.BaseChatPanel;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.ui.search.topic.QoderSessionRecoverNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyDateUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;

public class ChatHistoryCell extends RoundRectPanel {
    private static final Logger LOG = Logger.getInstance(ChatHistoryCell.class);
    private static final int DEFAULT_HEIGHT = 70;
    private static final int MAX_PROJECT_NAME_LENGTH = 16;
    private static final int MAX_SESSION_TITLE_LENGTH = 40;
    private static final int MAX_HISTORY_TOOLTIP_LENGTH = 512;
    private static final int DEFAULT_SESSION_TITLE_LABEL_MARGIN = 4;
    Project project;
    ChatSession record;
    JLabel sessionTitleLabel;
    JLabel sessionTabLabel;
    JLabel projectNameLabel;
    /**
     * Kept so that updateUiTexts can format the same timestamp again after a language change.
     */
    Date showDate;
    JLabel gmtModifiedLabel;
    JLabel deleteLabel;
    ChatHistoryPanel historyPanel;
    ChatHistoryCellEventListener eventListener;
    /**
     * Opened in the constructor to receive language-change events for the time label.
     */
    MessageBusConnection messageBusConnection;
    public ChatHistoryCell(Project project, ChatHistoryPanel historyPanel, ChatSession record, ChatHistoryCellEventListener eventListener) {
        this.project = project;
        this.record = record;
        this.historyPanel = historyPanel;
        this.eventListener = eventListener;
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        String sessionTitle = record.getSessionTitle();
        String projectName = record.getProjectName();
        String sessionType = record.getSessionType();
        Box titleLabelBox = Box.createHorizontalBox();
        // The label shows at most 40 width units of the title, while the tooltip carries the full
        // text (cut at 512 characters) as HTML.
        sessionTitleLabel = new JLabel(keepLength(sessionTitle, MAX_SESSION_TITLE_LENGTH));
        sessionTitleLabel.setToolTipText(wrapTooltip(sessionTitle));
        sessionTitleLabel.setVerticalAlignment(JLabel.TOP);
        sessionTitleLabel.setForeground(ColorUtil.getTextForegroundColor());
        sessionTitleLabel.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 13));
        titleLabelBox.add(sessionTitleLabel);
        projectNameLabel = new JLabel(keepLength(projectName, MAX_PROJECT_NAME_LENGTH));
        projectNameLabel.setToolTipText(projectName);
        projectNameLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        projectNameLabel.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        // getGmtModified is passed to the Date constructor, so it is read as epoch milliseconds.
        this.showDate = new Date(record.getGmtModified());
        gmtModifiedLabel = new JLabel(CosyDateUtil.getAskTime(showDate));
        gmtModifiedLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        gmtModifiedLabel.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        deleteLabel = new JLabel(QoderIcons.DeleteGreyIcon);
        deleteLabel.setVerticalAlignment(JLabel.TOP);
        // Swaps between the grey and red delete icons as the pointer enters or leaves the icon.
        deleteLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                deleteLabel.setIcon(QoderIcons.DeleteRedIcon);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                deleteLabel.setIcon(QoderIcons.DeleteGreyIcon);
            }
        });
        JPanel headerPanel = new JPanel();
        headerPanel.setLayout(new BorderLayout());
        // Calling equals on the constant means a null session type just skips the tag. The filler
        // adds a fixed 4-pixel gap between title and tag.
        if ("AiDeveloper".equals(sessionType)) {
            sessionTabLabel = new JLabel("@AiDeveloper");
            sessionTabLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            sessionTabLabel.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            titleLabelBox.add(new Box.Filler(new Dimension(DEFAULT_SESSION_TITLE_LABEL_MARGIN, 0),
                    new Dimension(DEFAULT_SESSION_TITLE_LABEL_MARGIN, 0), new Dimension(DEFAULT_SESSION_TITLE_LABEL_MARGIN, Short.MAX_VALUE)));
            titleLabelBox.add(sessionTabLabel);
        }
        headerPanel.add(titleLabelBox, BorderLayout.WEST);
        headerPanel.add(deleteLabel, BorderLayout.EAST);
        this.add(headerPanel, BorderLayout.CENTER);
        JPanel footerPanel = new JPanel();
        footerPanel.setLayout(new BorderLayout());
        footerPanel.add(gmtModifiedLabel, BorderLayout.WEST);
        footerPanel.add(projectNameLabel, BorderLayout.EAST);
        this.add(footerPanel, BorderLayout.SOUTH);
        // Each visited JPanel gets the card background. Each visited component also gets the
        // listeners that show and hide the delete icon, because a child under the pointer receives
        // the mouse events instead of the card itself.
        SwingUtil.foreachChildComponent(this, cp -> {
            if (cp instanceof JPanel) {
                Color color = ColorUtil.getChatCardBackgroundColor();
                cp.setBackground(color);
            }
            cp.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    deleteLabel.setVisible(true);
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    deleteLabel.setVisible(false);
                }
            });

            // The delete icon is left out so that clicking it deletes the session without also
            // opening it.
            if (cp != deleteLabel) {
                cp.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        String sessionId = record.getSessionId();
                        BaseChatPanel chatPanel = historyPanel.getQoderToolWindowPanel().getPanelBySessionType(record.getSessionType());
                        if (null != chatPanel) {
                            // If this session is already open in the panel for its type, that
                            // panel is brought forward and nothing is fetched. Otherwise the
                            // panel's running chat is stopped before another session replaces it.
                            if (sessionId.equals(chatPanel.getInitInput().getChatContext().getSessionId())) {
                                historyPanel.getQoderToolWindowPanel().switchChatPanel(chatPanel);
                                return;
                            }
                            chatPanel.stopSessionChat();
                        }
                        // requestSession runs right away when checkCosy returns true. Otherwise it
                        // runs from the startup listener's onStartup callback, if that callback is
                        // called.
                        ApplicationManager.getApplication().invokeLater(() -> {
                            LOG.info("click chat history cell:" + record);
                            CosyStartupListener startupListener = new CosyStartupAdapter() {
                                @Override
                                public void onStartup() {
                                    requestSession();
                                }
                            };
                            if (Cosy.INSTANCE.checkCosy(project, true, Collections.singletonList(startupListener))) {
                                requestSession();
                            }
                        });
                    }
                });
            }
        });
        // Starts hidden and appears only through the hover listeners added above.
        deleteLabel.setVisible(false);
        deleteLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Nothing changes in the UI unless checkCosy passes and the service reports
                // success. The cell is removed before onDeleted runs, so the panel's recount no
                // longer includes this cell.
                if (Cosy.INSTANCE.checkCosy(project)) {
                    DelChatSessionParams params = new DelChatSessionParams(record.getSessionId());
                    boolean result = Cosy.INSTANCE.getLanguageService(project).deleteSessionById(params);
                    if (result) {
                        historyPanel.deleteRecord(ChatHistoryCell.this);
                        eventListener.onDeleted();
                        historyPanel.invalidate();
                        historyPanel.revalidate();
                        historyPanel.repaint();
                    }
                }
            }
        });
        messageBusConnection = this.project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
    }

    /**
     * Only the time text depends on the language; the title and project name come straight from
     * the record.
     */
    private void updateUiTexts() {
        gmtModifiedLabel.setText(CosyDateUtil.getAskTime(showDate));
    }

    /**
     * Fetches the full session by id, passing 5000 as the wait argument. A null result publishes
     * nothing, so the click has no visible effect.
     */
    private void requestSession() {
        GetChatSessionParams params = new GetChatSessionParams(record.getSessionId());
        ChatSession session = Cosy.INSTANCE.getLanguageService(project).getSessionById(params, 5000);
        if (null != session) {
            project.getMessageBus().syncPublisher(QoderSessionRecoverNotifier.SESSION_RECOVER_NOTIFICATION).recoverSession(session);
        }
    }

    /**
     * A blank input, including null, is returned unchanged, and a null tooltip text means the
     * label shows no tooltip. Escaping comes before the replacements so that the inserted &nbsp;
     * and <br/> are not escaped themselves. "\r\n" is replaced before "\n" so that a CRLF pair
     * gives one break. For example, "a b\nc" becomes "<html><body>a&nbsp;b<br/>c</body></html>".
     */
    private String wrapTooltip(String str) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        if (str.length() > MAX_HISTORY_TOOLTIP_LENGTH) {
            str = str.substring(0, MAX_HISTORY_TOOLTIP_LENGTH) + "\n...";
        }
        // 转义文本，避免被当作 HTML 标签解析
        str = StringUtil.escapeXmlEntities(str);
        str = str.replace(" ", "&nbsp;");
        str = str.replace("\t", "&nbsp;&nbsp;");
        str = str.replace("\r\n", "<br/>");
        str = str.replace("\n", "<br/>");
        return "<html><body>" + str + "</body></html>";
    }

    /**
     * Counts width rather than characters: a character that StringCheckUtil.isChineseChar accepts
     * costs 2 units and any other character costs 1. The loop stops before the first character
     * that would push the total past maxLength. For example, with a maximum of 16 and ten such
     * characters, eight are kept (16 units), the ninth would reach 18, and the result is those
     * eight plus "...". Blank input, including null, is returned unchanged.
     */
    private String keepLength(String str, int maxLength) {
        if (StringUtils.isBlank(str)) {
            return str;
        }
        StringBuilder sb = new StringBuilder();
        // 中文占两个英文字符的宽度
        float length = 0f;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (StringCheckUtil.isChineseChar(c)) {
                length += 2;
            } else {
                length += 1;
            }
            if (length > maxLength) {
                break;
            }
            sb.append(c);
        }
        String result = sb.toString().trim();
        // The untrimmed builder length is compared with the input, so "..." is added only when
        // characters were dropped. A title that fits in full but ends with spaces is trimmed
        // without an ellipsis.
        if (sb.length() < str.length()) {
            result = result + "...";
        }
        return result;
    }
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        // Width still comes from the layout, but every card is fixed at 70 pixels high.
        d.height = DEFAULT_HEIGHT;
        return d;
    }
    /**
     * onDeleted is a no-op by default; ChatHistoryPanel overrides it to recheck the list.
     */
    abstract public static class ChatHistoryCellEventListener {
        public void onDeleted() {}
    }
}
