/*
 * Shows one info row that tells the user roughly how long a queued chat request will wait. getText
 * turns the wait time in seconds from ChatQueueParams into a localized message. That message
 * appears in a read-only, word-wrapping text area beside an info icon. The text area's width is
 * capped at the panel width minus the icon and the insets, both on every preferred-size query and
 * on every panel resize, so long messages wrap instead of widening the panel. A language-change
 * subscription rebuilds the message from the same stored wait time.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.core.lsp.model.params.ChatQueueParams;
import com.tordenix.intellij.qoder.icons.CommonIcons;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.ui.search.topic.LanguageChangedNotifier;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.messages.MessageBusConnection;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Chat queue panel: displays the queuing status of a chat task
 */
public class ChatQueuedPanel extends JPanel {
    /**
     * Text component
     */
    private final JTextArea textArea;

    /**
     * Kept so the message can be rebuilt on a language change; the wait time is read from it
     * afresh each time.
     */
    private final ChatQueueParams queuedInfo;

    /**
     * Constructor
     *
     * @param project    project
     * @param queuedInfo queue info
     */
    public ChatQueuedPanel(Project project, ChatQueueParams queuedInfo) {
        this.queuedInfo = queuedInfo;
        setLayout(new VerticalFlowLayout(0, 0));
        setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        setBackground(ColorUtil.getChatCardChildBackgroundColor());

        JLabel icon = new JLabel(CommonIcons.infoIcon);
        icon.setAlignmentY(TOP_ALIGNMENT);

        // Text component,Set text wrapping
        textArea = new JTextArea(getText(queuedInfo.getWaitTime())) {
            @Override
            public Dimension getPreferredSize() {
                // Example: a panel width of 300, an icon width of 16 and insets of 12 and 12 give
                // a cap of 260, so any wider preferred width is cut to 260 and the text wraps.
                Dimension dim = super.getPreferredSize();
                // Constrain preferred width so text can wrap
                Insets insets = ChatQueuedPanel.this.getInsets();
                int maxWith = ChatQueuedPanel.this.getWidth() - icon.getWidth() - insets.left - insets.right;
                if (dim.width > maxWith) {
                    dim.width = maxWith;
                }
                return dim;
            }
        };
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(icon.getFont().deriveFont(Font.PLAIN, 13f));
        textArea.setAlignmentY(TOP_ALIGNMENT);

        // When the width of the panel changes, tell textArea to recalculate
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Dimension dim = textArea.getSize();
                Insets insets = getInsets();
                int maxWith = getWidth() - icon.getWidth() - insets.left - insets.right;
                if (dim.width > maxWith) {
                    dim.width = maxWith;
                }
                // The capped size is applied before revalidate and repaint, so the next layout
                // pass sees the narrower width.
                textArea.setSize(dim);
                revalidate();
                repaint();
            }
        });

        Box box = Box.createHorizontalBox();
        box.add(icon);
        box.add(Box.createHorizontalStrut(4));
        box.add(textArea);
        // Gives every child of the row, the icon, the strut and the text area, the same muted
        // foreground and card background.
        SwingUtil.foreachChildComponent(box, cp -> {
            cp.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            cp.setBackground(ColorUtil.getChatCardChildBackgroundColor());
        });
        add(box);
        add(Box.createVerticalStrut(12));

        // Register language change message notification
        MessageBusConnection messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(LanguageChangedNotifier.LANGUAGE_CHANGED_NOTIFIER,
                (LanguageChangedNotifier) this::updateUiTexts);
    }

    private void updateUiTexts() {
        textArea.setText(getText(queuedInfo.getWaitTime()));
    }

    /**
     * Null returns an empty string. Values under 60 seconds, negatives included, return the
     * "within a minute" text. Values from 60 to 599 pass the whole minutes plus one, so 150 gives
     * 150/60+1 = 3 and 60 gives 2. Values of 600 and above return the "more than ten minutes"
     * text.
     */
    private String getText(Long seconds) {
        if (null == seconds) {
            return "";
        }
        if (seconds < 60) {
            return CosyBundle.message("chat.queued.text.within.minute");
        } else if (seconds < 600) {
            return CosyBundle.message("chat.queued.text.one.to.ten.minute", seconds / 60 + 1);
        } else {
            return CosyBundle.message("chat.queued.text.more.than.ten.minute");
        }
    }
}
