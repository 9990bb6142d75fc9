/*
 * Shows a collapsible deep-thinking block inside a chat answer. It has a header with a label, a
 * dot, an elapsed-seconds counter and a toggle icon, followed by a read-only HTML text pane
 * holding the thinking text. For a live session, a one-second Swing timer counts up the header
 * seconds until stopTimer or dispose is called. For a recovered session, the stored think time is
 * shown once and no timer runs. The block starts collapsed, and clicking the header toggles the
 * text pane and separator, with the toggle state kept as a client property on the expand label.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.tordenix.intellij.cosy.ui.search.component.markdown.WrappedHtmlEditorKit;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.ColorUtil;
import com.tordenix.intellij.cosy.util.SwingUtil;
import com.tordenix.intellij.cosy.util.ThemeUtil;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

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

public class ChatThinkingPanel extends JPanel implements Disposable {
    /**
     * Client-property key on expandLabel holding whether the content is currently expanded; the
     * header click handler reads it to choose between collapse and expand.
     */
    private static final String EXPAND_STATE_KEY = "expand_state";

    JLabel timeLabel;
    JLabel expandLabel;
    JTextPane textPanel;
    JPanel basePanel;
    JSeparator separator;
    private Font originalFont;
    private Color originalColor;

    /**
     * Created only for live sessions and set to null once stopped.
     */
    protected Timer timer;

    /**
     * Elapsed thinking time in whole seconds, shown in timeLabel.
     */
    private int seconds;

    boolean isRecoverSession;



    /**
     * thinkTime is read only for a recovered session and may be null there, which leaves the
     * header at its initial 0s.
     */
    public ChatThinkingPanel(boolean isRecoverSession, Long thinkTime) {
        super(new BorderLayout());
        this.isRecoverSession = isRecoverSession;

        // 设置填充
        setBorder(JBUI.Borders.empty(8, 0));

        // Vertical flow that stacks the header, separator and text pane, stretching each child
        // horizontally.
        basePanel =  new JPanel(new VerticalFlowLayout(0, 0, 0, true, false));
        basePanel.setBorder(JBUI.Borders.empty(0,12));
        add(basePanel, BorderLayout.CENTER);

        setupHeader();
        setupContent();
        // Runs after both setup methods so the card background reaches the components they added.
        SwingUtil.foreachChildComponent(this, component -> component.setBackground(ColorUtil.getChatCardChildBackgroundColor()));
        if (isRecoverSession) {
            if (null != thinkTime) {
                // intValue narrows the Long to int; for example, a stored 42 shows as 42s.
                seconds = thinkTime.intValue();
                timeLabel.setText(seconds + "s");
            }
        } else {
            this.seconds = 0;
            // A javax.swing.Timer fires on the event thread, so the label can be updated directly
            // here; each tick, every 1000 ms, adds one second.
            timer = new Timer(1000, e -> {
                this.seconds++;
                timeLabel.setText(this.seconds + "s");
            });
            timer.start(); // 启动 Timer
        }
        // Must follow setupHeader and setupContent, because collapse touches expandLabel,
        // textPanel and separator; the block therefore always starts folded.
        collapse();
        SwingUtil.preventRecursiveBackgroundUpdateOnToolwindow(this);
    }

    private void setupHeader() {
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBorder(JBUI.Borders.emptyBottom(4));
        basePanel.add(headerPanel);

        // Added right after the header, so when expanded it sits between the header and the text.
        separator = new JSeparator();
        separator.setForeground(ColorUtil.getChatCardBackgroundColor());
        separator.setBorder(BorderFactory.createLineBorder(ColorUtil.getChatCardBackgroundColor(), 2));
        basePanel.add(separator);


        Box headerLeftBox = Box.createHorizontalBox();
        headerPanel.add(headerLeftBox, BorderLayout.WEST);
        JLabel thinkLabel = new JLabel(CosyBundle.message("chat.answer.deep.thinking.label"));
        thinkLabel.setFont(thinkLabel.getFont().deriveFont(13.0f));
        thinkLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        JLabel dotLabel = new JLabel("·");
        dotLabel.setFont(dotLabel.getFont().deriveFont(13.0f));
        dotLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        this.timeLabel = new JLabel("0s");
        timeLabel.setFont(timeLabel.getFont().deriveFont(13.0f));
        timeLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        headerLeftBox.add(thinkLabel);
        headerLeftBox.add(Box.createHorizontalStrut(8));
        headerLeftBox.add(dotLabel);
        headerLeftBox.add(Box.createHorizontalStrut(8));
        headerLeftBox.add(timeLabel);

        setupExpandLabel(headerPanel);
    }

    /**
     * One listener is attached through SwingUtil.foreachChildComponent to the header's components.
     * Clicking them toggles the content, hovering shows the toggle icon, and leaving hides it
     * again.
     */
    private void setupExpandLabel(JPanel headerPanel) {
        this.expandLabel = new JLabel(LingmaIcons.ExpandGrey16Icon);
        this.expandLabel.setToolTipText(CosyBundle.message("chat.answer.collapse.label"));
        // This initial true is overwritten by the collapse call in the constructor.
        this.expandLabel.putClientProperty(EXPAND_STATE_KEY, true);
        this.expandLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));;
        headerPanel.add(expandLabel, BorderLayout.EAST);
        expandLabel.setVisible(false);
        SwingUtil.foreachChildComponent(headerPanel, cp -> cp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A missing or false state means collapsed, so the click expands.
                Boolean state = (Boolean) expandLabel.getClientProperty(EXPAND_STATE_KEY);
                if (state != null && state.booleanValue()) {
                    collapse();
                } else {
                    expand();
                }
                revalidate();;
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

    /**
     * expand and collapse keep the icon, tooltip, stored state and the visibility of the text pane
     * and separator in step; the click handler relies on the stored state matching what is shown.
     */
    private void expand() {
        this.expandLabel.setIcon(LingmaIcons.ShrinkGrey16Icon);
        this.expandLabel.setToolTipText(CosyBundle.message("chat.answer.collapse.label"));
        this.expandLabel.putClientProperty(EXPAND_STATE_KEY, true);
        this.textPanel.setVisible(true);
        this.separator.setVisible(true);
    }

    private void collapse() {
        this.expandLabel.setIcon(LingmaIcons.ExpandGrey16Icon);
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
        this.textPanel.setFont(this.textPanel.getFont().deriveFont(13.0f));
        this.textPanel.setEditorKit(new WrappedHtmlEditorKit());
        this.textPanel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
        basePanel.add(this.textPanel);
        // Captured after styling, so buildText renders the HTML with the pane's 13pt font and
        // auxiliary color.
        this.originalFont = this.textPanel.getFont();
        this.originalColor = this.textPanel.getForeground();
    }

    /**
     * Replaces the whole content on each call.
     */
    public void setText(String text) {
        if (textPanel != null) {
            textPanel.setText(buildText(text));
        }
    }

    /**
     * Once the timer is cleared, further calls do nothing and the seconds shown keep their last
     * value.
     */
    public void stopTimer() {
        if (this.timer != null) {
            timer.stop();
            timer = null;
        }
    }

    /**
     * Trims the text, turns each newline into <br/> and prefixes <SYS>, then passes it to
     * ThemeUtil.getMarkdownContent with the captured color and font. For example, "a\nb " becomes
     * "<SYS>a<br/>b". text must be non-null.
     */
    private String buildText(String text) {
        text = text.trim()
                .replaceAll("\\n", "<br/>");
        return ThemeUtil.getMarkdownContent(originalColor, originalFont, "<SYS>" + text);
    }

    /**
     * Disposal only stops the timer.
     */
    @Override
    public void dispose() {
        stopTimer();
    }
}
