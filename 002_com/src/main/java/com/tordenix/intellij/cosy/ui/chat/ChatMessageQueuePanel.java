/*
 * Shows a collapsible first-in, first-out queue of pending chat messages, one rounded row per
 * message. offerMessage appends a row at the end, pollMessage takes the first row, and each row's
 * hover-revealed delete icon removes that row. The title shows a count kept in messageCount, which
 * every path adjusts by hand alongside listPanel. The whole panel is hidden whenever that count
 * reaches zero. Rows track the hovered row through the shared lastItemPanel field, and a
 * language-change subscription refreshes the title text.
 */
package com.tordenix.intellij.cosy.ui.chat;

import com.tordenix.intellij.qoder.chat.model.ChatAskInput;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.model.ChatInputElement;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FontUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.jdesktop.swingx.VerticalLayout;
import org.jetbrains.annotations.NotNull;

public class ChatMessageQueuePanel extends JPanel {
    /**
     * Cap, in pixels, on the scroll pane's preferred height; a longer list shows a vertical
     * scrollbar instead of growing the panel.
     */
    private static final int MAX_DISPLAY_LIST_HEIGHT = 90;

    /**
     * Kept in step with the number of rows in listPanel by every add and remove path; hasMessage,
     * visibility and the title all read this value instead of counting components.
     */
    private int messageCount;
    private final JLabel titleLabel;
    private final JScrollPane scrollPane;
    private final JPanel listPanel;

    /**
     * The row currently highlighted by hover, or null once the pointer has left it.
     */
    private ChatMessageItemPanel lastItemPanel;

    /**
     * One queued message: a label fitted to the available width, plus a delete icon that appears
     * only while the row is hovered.
     */
    private class ChatMessageItemPanel extends RoundRectPanel {

        @Getter
        private final ChatMessageItem messageItem;

        @Getter
        private final JLabel deleteLabel;

        @Getter
        private final JLabel messageLabel;

        public ChatMessageItemPanel(ChatMessageItem messageItem) {
            super(new BorderLayout(), 8);
            this.messageItem = messageItem;

            // The height is fixed at 24 px, and the width is left to the parent's VerticalLayout.
            setPreferredSize(new Dimension(0, 24));
            setBorder(JBUI.Borders.empty(0, 2));
            setCornorBackgroundColor(ColorUtil.getEditorBackgroundColor());

            deleteLabel = new JLabel(LingmaIcons.DeleteGreyIcon);
            deleteLabel.setVisible(false);
            deleteLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            messageLabel = new JLabel();
            // Before layout the width is 0, so this first fit gets a negative limit; the resize
            // listener below refits the text once the row has a real width.
            messageLabel.setText(FontUtil.getStringAdaptiveWidth(messageLabel,
                    getText(messageItem),
                    getLabelMaxLength(),
                    false));
            messageLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

            add(messageLabel, BorderLayout.WEST);
            add(deleteLabel, BorderLayout.EAST);
            SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));

            // Entering the row highlights it. Leaving it restores the editor background, hides the
            // icon and clears lastItemPanel.
            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    handleMouseEntered();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    SwingUtil.foreachChildComponent(ChatMessageItemPanel.this, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
                    deleteLabel.setVisible(false);
                    ChatMessageQueuePanel.this.lastItemPanel = null;
                }
            });
            // The icon needs its own listeners because moving onto it fires the row's mouseExited;
            // its mouseEntered restores the row highlight.
            deleteLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseEntered(MouseEvent e) {
                    handleMouseEntered();
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    listPanel.remove(ChatMessageItemPanel.this);
                    messageCount--;
                    ChatMessageQueuePanel.this.setVisible(messageCount > 0);
                    updateUiTexts();
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // The check is deferred and uses the real pointer position, so moving from the
                    // icon back into the row body keeps the highlight. It is cleared only when the
                    // pointer is outside the row's screen bounds.
                    SwingUtilities.invokeLater(() -> {
                        Rectangle rectangle = new Rectangle(getLocationOnScreen(), getSize());
                        Point locationOnScreen = MouseInfo.getPointerInfo().getLocation();
                        if (!rectangle.contains(locationOnScreen)) {
                            SwingUtil.foreachChildComponent(ChatMessageItemPanel.this, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
                            deleteLabel.setVisible(false);
                            ChatMessageQueuePanel.this.lastItemPanel = null;
                        }
                    });
                }
            });
            // Refits the label on every resize, so widening or narrowing the tool window shows
            // more or less of the message.
            addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    int maxLength = getLabelMaxLength();
                    messageLabel.setText(FontUtil.getStringAdaptiveWidth(messageLabel,
                            getText(messageItem),
                            maxLength,
                            false));
                    messageLabel.setSize(new Dimension(maxLength, messageLabel.getHeight()));
                    revalidate();
                    repaint();
                }
            });
        }

        /**
         * Falls back to the plain text when there is no input or it has no elements. Otherwise it
         * joins each element's text, or its tag's display text for non-"text" elements, with
         * spaces and trims the result. For example, text "fix" followed by a tag displayed as
         * "Main.java" gives "fix Main.java".
         */
        private String getText(ChatMessageItem messageItem) {
            if (null == messageItem.chatAskInput ||
                    CollectionUtils.isEmpty(messageItem.chatAskInput.getChatInputElements())) {
                return messageItem.text;
            }

            StringBuilder sb = new StringBuilder();
            for (ChatInputElement element : messageItem.chatAskInput.getChatInputElements()) {
                sb.append("text".equals(element.getType()) ? element.getText() : element.getTag().getDisplayText()).append(" ");
            }
            return sb.toString().trim();
        }

        /**
         * Gives this row the tool window background, shows its delete icon and records the row in
         * lastItemPanel, so the exit handlers and the next hover can find it.
         */
        private void handleMouseEntered() {
            if (null != ChatMessageQueuePanel.this.lastItemPanel && ChatMessageQueuePanel.this.lastItemPanel != this) {
                SwingUtil.foreachChildComponent(ChatMessageQueuePanel.this.lastItemPanel, cp -> cp.setBackground(ColorUtil.getToolWindowBackgroundColor()));
                ChatMessageQueuePanel.this.lastItemPanel.deleteLabel.setVisible(true);
            }
            SwingUtil.foreachChildComponent(this, cp -> cp.setBackground(ColorUtil.getToolWindowBackgroundColor()));
            deleteLabel.setVisible(true);
            ChatMessageQueuePanel.this.lastItemPanel = this;
        }

        /**
         * Space left for the label: row width minus left and right insets, the delete icon's width
         * and a 28 px margin. For example, width 300, insets 2 + 2 and a 16 px icon give 300 - 4 -
         * 16 - 28 = 252.
         */
        private int getLabelMaxLength() {
            Insets insets = getInsets();
            return getWidth() - insets.left - insets.right - deleteLabel.getWidth() - 28;
        }
    }

    /**
     * Lombok-generated accessors and constructors; inside this panel only text and chatAskInput
     * are read, and they are used for the row label.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ChatMessageItem {
        private String text;
        private String actionId;
        private List<ChatAskTag> tags;
        private ChatAskInput chatAskInput;
    }

    public ChatMessageQueuePanel(Project project, @NotNull List<ChatMessageItem> messages) {
        super(new BorderLayout());

        // Rows are built in list order, so the first message in the list is the first one
        // pollMessage returns; the count starts equal to the number of rows added.
        this.messageCount = messages.size();
        setBorder(JBUI.Borders.empty(0, 12, 4, 12));
        this.lastItemPanel = null;
        titleLabel = new JLabel(CosyBundle.message("chat.message.queue.title", this.messageCount));
        titleLabel.setIcon(LingmaIcons.ArrowrightEmptyGreyIcon);
        // Overriding setBackground pins the editor colour no matter which colour callers pass,
        // including the foreachChildComponent call below.
        JPanel titlePanel = new JPanel(new BorderLayout()) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        titlePanel.setBorder(JBUI.Borders.empty(0, 12));
        titlePanel.setPreferredSize(new Dimension(-1, 32));
        titlePanel.add(titleLabel, BorderLayout.WEST);
        // Clicking the title toggles the list: a right arrow means collapsed and a down arrow
        // means expanded.
        SwingUtil.foreachChildComponent(titlePanel, cp -> cp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (scrollPane.isVisible()) {
                    titleLabel.setIcon(LingmaIcons.ArrowrightEmptyGreyIcon);
                    scrollPane.setVisible(false);
                } else {
                    titleLabel.setIcon(LingmaIcons.ArrowdownEmptyGreyIcon);
                    scrollPane.setVisible(true);
                }

                revalidate();
                repaint();
            }
        }));

        listPanel = new JPanel(new VerticalLayout(4)) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        listPanel.setBorder(JBUI.Borders.empty(4, 10, 0, 10));
        for (ChatMessageItem message : messages) {
            listPanel.add(new ChatMessageItemPanel(message));
        }

        // Limits only the preferred height; the width still follows the list.
        scrollPane = new JBScrollPane(listPanel) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                if (size.height > MAX_DISPLAY_LIST_HEIGHT) {
                    size.height = MAX_DISPLAY_LIST_HEIGHT;
                }
                return size;
            }
        };
        scrollPane.setBorder(JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), 1, 0, 0, 0));

        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // The queue starts collapsed, so only the title with its count shows.
        scrollPane.setVisible(false);

        JPanel basePanel = new RoundRectPanel(new BorderLayout(), 16) {
            @Override
            public void setBackground(Color bg) {
                super.setBackground(ColorUtil.getEditorBackgroundColor());
            }
        };
        basePanel.add(titlePanel, BorderLayout.NORTH);
        basePanel.add(scrollPane, BorderLayout.CENTER);
        basePanel.setOpaque(true);
        add(basePanel, BorderLayout.CENTER);
        SwingUtil.foreachChildComponent(basePanel, cp -> cp.setBackground(ColorUtil.getEditorBackgroundColor()));
        titlePanel.setOpaque(false);
        // Making the scroll pane's children transparent lets the rounded base panel's editor
        // background show through.
        SwingUtil.foreachChildComponent(scrollPane, cp -> ((JComponent) cp).setOpaque(false));

        MessageBusConnection messageBusConnection = project.getMessageBus().connect();
        // After a language change the title is rebuilt from the bundle with the current count.
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER, this::updateUiTexts);
    }

    /**
     * Appends at the end of the queue and makes the panel visible; the title update runs on a
     * later event-queue pass.
     */
    public void offerMessage(ChatMessageItem message) {
        messageCount++;
        listPanel.add(new ChatMessageItemPanel(message));

        setVisible(true);
        SwingUtilities.invokeLater(this::updateUiTexts);
        revalidate();
        repaint();
    }

    /**
     * Takes the first row, which is the oldest message still queued, and returns its item, or null
     * when the list is empty. The cast relies on listPanel holding only ChatMessageItemPanel rows.
     */
    public ChatMessageItem pollMessage() {
        ChatMessageItem res = null;
        if (ArrayUtils.isNotEmpty(listPanel.getComponents())) {
            ChatMessageItemPanel component = (ChatMessageItemPanel) listPanel.getComponents()[0];
            res = component.messageItem;
            messageCount--;
            listPanel.remove(0);
            setVisible(messageCount > 0);
            SwingUtilities.invokeLater(this::updateUiTexts);
        }
        return res;
    }

    /**
     * Reads messageCount at the time it runs, so deferred calls show the count after the change.
     */
    protected void updateUiTexts() {
        titleLabel.setText(CosyBundle.message("chat.message.queue.title", messageCount));
        revalidate();
        repaint();
    }

    public boolean hasMessage() {
        return this.messageCount > 0;
    }

    /**
     * Empties the count and the rows and hides the panel; the title text keeps its old number
     * until the next offer, poll or language change refreshes it.
     */
    public void clearMessage() {
        messageCount = 0;
        listPanel.removeAll();
        setVisible(false);
    }
}
