/*
 * Shows a collapsible thinking block: a header with a label, a seconds counter and a toggle icon,
 * above an HTML text pane. A live session starts a one-second Swing timer that counts up in the
 * header until stopTimer or dispose stops it. A restored session shows the stored think time and
 * has no timer. The block starts collapsed; a click on the header toggles the text and separator,
 * and hovering shows the toggle icon. setText renders the given text through ThemeUtil with the
 * pane's font and color.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.icons.QoderIcons;
import com.tordenix.intellij.qoder.ui.search.component.markdown.WrappedHtmlEditorKit;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.ThemeUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.Timer;
import javax.swing.text.html.HTMLEditorKit;

public class ChatThinkingPanel extends JPanel implements Disposable {
    /**
     * Client property on expandLabel holding the current expanded flag, read by the click handler
     * to choose expand or collapse.
     */
    private static final String EXPAND_STATE_KEY = "expand_state";
    JLabel timeLabel;
    JLabel expandLabel;
    JTextPane textPanel;
    JPanel basePanel;
    JSeparator separator;

    /**
     * Captured at the end of setupContent, after the pane is set to 13 pt, so buildText renders
     * with that size and the auxiliary color.
     */
    private Font originalFont;
    private Color originalColor;
    // 定时器声明为成员变量
    protected Timer timer;
    // 添加一个计数器来跟踪秒数
    private int seconds;

    /**
     * 是否恢复会话，true的话则不开启计时
     */
    boolean isRecoverSession;

    /**
     * thinkTime is read only when isRecoverSession is true. For example, a restored session with
     * 42 shows "42s", while null leaves the label at "0s" and creates no timer.
     */
    public ChatThinkingPanel(boolean isRecoverSession, Long thinkTime) {
        super(new BorderLayout());
        this.isRecoverSession = isRecoverSession;
        setBorder(JBUI.Borders.empty(8, 0));

        basePanel = new JPanel(new VerticalFlowLayout(0, 0, 0, true, false));
        basePanel.setBorder(JBUI.Borders.empty(0, 12));
        add(basePanel, BorderLayout.CENTER);

        setupHeader();
        setupContent();

        // Runs after header and content are built so that each child gets the card child
        // background.
        SwingUtil.foreachChildComponent(this, component -> component.setBackground(ColorUtil.getChatCardChildBackgroundColor()));

        if (isRecoverSession) {
            if (null != thinkTime) {
                // 已经思考完成使用传入的值
                this.seconds = thinkTime.intValue();
                this.timeLabel.setText(seconds + "s");
            }
        } else {
            this.seconds = 0;

            // A Swing Timer fires on the event dispatch thread every 1000 ms, so the label updates
            // there; after three ticks it reads "3s".
            this.timer = new Timer(1000, (event) -> {
                this.seconds++;
                this.timeLabel.setText(seconds + "s");
            });

            this.timer.start();
        }

        // setupExpandLabel left the state flag true, so this call makes the initial state
        // collapsed and hides the text and separator; it needs textPanel and separator to exist.
        collapse();

        SwingUtil.preventRecursiveBackgroundUpdateOnToolwindow(this);
    }

    private void setupHeader() {
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBorder(JBUI.Borders.emptyBottom(4));
        basePanel.add(headerPanel);

        this.separator = new JSeparator();
        this.separator.setForeground(ColorUtil.getChatCardBackgroundColor());
        this.separator.setBorder(BorderFactory.createLineBorder(ColorUtil.getChatCardBackgroundColor(), 2));
        basePanel.add(this.separator);

        Box headerLeftBox = Box.createHorizontalBox();
        headerPanel.add(headerLeftBox, BorderLayout.WEST);

        JLabel thinkLabel = new JLabel(CosyBundle.message("chat.answer.deep.thinking.label"));
        thinkLabel.setFont(thinkLabel.getFont().deriveFont(13f));
        thinkLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

        JLabel dotLabel = new JLabel("·");
        dotLabel.setFont(dotLabel.getFont().deriveFont(13f));
        dotLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

        this.timeLabel = new JLabel("0s");
        this.timeLabel.setFont(this.timeLabel.getFont().deriveFont(13f));
        this.timeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());

        headerLeftBox.add(thinkLabel);
        headerLeftBox.add(Box.createHorizontalStrut(8));
        headerLeftBox.add(dotLabel);
        headerLeftBox.add(Box.createHorizontalStrut(8));
        headerLeftBox.add(this.timeLabel);

        // Must come after the header labels are added, because the mouse listeners go only on the
        // components found in headerPanel at that moment.
        setupExpandLabel(headerPanel);
    }

    private void setupExpandLabel(JPanel headerPanel) {
        this.expandLabel = new JLabel(QoderIcons.ExpandGrey16Icon);
        this.expandLabel.setToolTipText(CosyBundle.message("chat.answer.collapse.label"));
        this.expandLabel.putClientProperty(EXPAND_STATE_KEY, true);
        this.expandLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        headerPanel.add(this.expandLabel, BorderLayout.EAST);

        // Hidden until the pointer enters a header component.
        this.expandLabel.setVisible(false);

        SwingUtil.foreachChildComponent(headerPanel, cp -> cp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Boolean state = (Boolean) expandLabel.getClientProperty(EXPAND_STATE_KEY);
                // A missing property counts as collapsed, so the click expands.
                if (state != null && state) {
                    collapse();
                } else {
                    expand();
                }

                // Showing or hiding the text changes the preferred height, so the layout must be
                // redone.
                revalidate();
                repaint();
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                expandLabel.setVisible(true);
                revalidate();
                repaint();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                expandLabel.setVisible(false);
                revalidate();
                repaint();
            }
        }));
    }

    private void expand() {
        // In the expanded state the icon shows shrink and the tooltip offers collapse.
        this.expandLabel.setIcon(QoderIcons.ShrinkGrey16Icon);
        this.expandLabel.setToolTipText(CosyBundle.message("chat.answer.collapse.label"));
        this.expandLabel.putClientProperty(EXPAND_STATE_KEY, true);
        this.textPanel.setVisible(true);
        this.separator.setVisible(true);
    }

    private void collapse() {
        this.expandLabel.setIcon(QoderIcons.ExpandGrey16Icon);
        this.expandLabel.setToolTipText(CosyBundle.message("chat.answer.expand.label"));
        this.expandLabel.putClientProperty(EXPAND_STATE_KEY, false);
        this.textPanel.setVisible(false);
        this.separator.setVisible(false);
    }

    private void setupContent() {
        this.textPanel = new JTextPane();
        this.textPanel.setBorder(JBUI.Borders.emptyTop(8));
        this.textPanel.setEditable(false);
        this.textPanel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.textPanel.setFont(this.textPanel.getFont().deriveFont(13f));
        HTMLEditorKit wrappedHtmlEditorKit = new WrappedHtmlEditorKit();
        this.textPanel.setEditorKit(wrappedHtmlEditorKit);
        this.textPanel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        basePanel.add(this.textPanel);

        this.originalFont = this.textPanel.getFont();
        this.originalColor = this.textPanel.getForeground();
    }

    public void setText(String text) {
        if (this.textPanel != null) {
            // Replaces the whole content on each call rather than appending.
            this.textPanel.setText(buildText(text));
        }
    }

    public void stopTimer() {
        // Repeated calls do nothing after the first because the timer is dropped; restored
        // sessions have no timer to stop.
        if (this.timer != null) {
            this.timer.stop();
            this.timer = null;
        }
    }

    private String buildText(String text) {
        // The text is trimmed first, so line breaks at the ends vanish; then each newline becomes
        // a break tag. For example, " a\nb\n" becomes "a<br/>b".
        text = text.trim().replaceAll("\\n", "<br/>");
        return ThemeUtil.getMarkdownContent(originalColor, originalFont, "<SYS>" + text);
    }

    @Override
    public void dispose() {
        // Stops the counter when this panel is disposed.
        this.stopTimer();
    }
}
