/*
 * Builds a clickable rounded card for one login choice: an icon on the left, a title and an HTML
 * hint that may hold links in the middle, and an arrow icon on the right. Hover listeners on the
 * child components switch the arrow to its active icon and color the border. addLoginMouseListener
 * forwards mouse events from those children to a caller's listener. A volatile flag set by the
 * hint's hyperlink handler makes that wrapper drop the click that activated a link, so following a
 * link does not also start the login.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.qoder.ui.search.component.markdown.WrappedHtmlEditorKit;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.tordenix.intellij.qoder.util.ThemeUtil;
import com.tordenix.intellij.qoder.util.UrlUtil;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;
import com.intellij.util.ui.JBUI;

import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;

import org.jdesktop.swingx.VerticalLayout;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;

public class LoginOptionPanel extends RoundRectPanel {

    /**
     * Fixed card height in pixels, which getPreferredSize reports whatever the content.
     */
    private static final int DEFAULT_HEIGHT = 58;

    JPanel textPanel;

    JLabel loginOptionLabel;

    JTextPane loginOptionHintPane;

    JLabel iconLabel;

    JLabel loginLabel;

    MessageBusConnection messageBusConnection;

    private Font hintFont;

    private Color hintColor;

    private volatile boolean hyperlinkClicked = false;


    public LoginOptionPanel(Project project,
                            Icon icon,
                            String loginOption,
                            String loginOptionHint) {

        setLayout(new BorderLayout());
        setOpaque(false);

        iconLabel = new JLabel(icon);
        iconLabel.setBorder(JBUI.Borders.empty(16));
        add(iconLabel, BorderLayout.WEST);

        loginOptionLabel = new JLabel(loginOption);
        loginOptionLabel.setOpaque(false);
        loginOptionLabel.setFont(loginOptionLabel.getFont().deriveFont(14f));
        loginOptionLabel.setBorder(JBUI.Borders.emptyRight(16));

        loginOptionHintPane = new JTextPane();

        // Pins the hint pane's preferred height to 20 pixels while keeping its computed width.
        Dimension dimension = loginOptionHintPane.getPreferredSize();
        dimension.height = 20;
        loginOptionHintPane.setPreferredSize(dimension);

        loginOptionHintPane.setEditable(false);
        loginOptionHintPane.setBorder(JBUI.Borders.emptyRight(16));
        loginOptionHintPane.setEditorKit(new WrappedHtmlEditorKit());
        loginOptionHintPane.setOpaque(false);
        // The hint is rendered as HTML built by ThemeUtil.getMarkdownContent, in the auxiliary
        // foreground color at 12 point.
        loginOptionHintPane.setText(
                ThemeUtil.getMarkdownContent(
                        ColorUtil.getAuxiliaryForegroundColor(),
                        loginOptionHintPane.getFont().deriveFont(12f),
                        loginOptionHint
                )
        );
        // Only ACTIVATED events count; entering or leaving a link is ignored. The flag is set
        // before the link is opened.
        loginOptionHintPane.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                this.hyperlinkClicked = true;
                UrlUtil.performHyperlink(project, e, this);
            }
        });

        textPanel = new JPanel(new VerticalLayout(6));
        textPanel.setOpaque(false);
        textPanel.setBorder(JBUI.Borders.empty(9, 0));

        textPanel.add(loginOptionLabel);
        textPanel.add(loginOptionHintPane);
        this.add(textPanel, BorderLayout.CENTER);

        this.loginLabel = new JLabel(LingmaIcons.SendDisabledIcon);
        this.loginLabel.setBorder(JBUI.Borders.emptyRight(16));
        this.loginLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        this.add(this.loginLabel, BorderLayout.EAST);

        // Listeners go on the components that foreachChildComponent visits at construction time,
        // so components added later get no hover effect.
        SwingUtil.foreachChildComponent(
                this,
                cp -> cp.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseEntered(MouseEvent e) {
                        loginLabel.setIcon(LingmaIcons.SendActiveIcon);
                        setBorderColor(ColorUtil.getLinkForegroundColor());
                        invalidate();
                        repaint();
                    }

                    @Override
                    public void mouseExited(MouseEvent e) {
                        loginLabel.setIcon(LingmaIcons.SendDisabledIcon);
                        setBorderColor(null);
                        invalidate();
                        repaint();
                    }
                })
        );
    }

    /**
     * One wrapper instance is added to each child, so l receives events from any of them. Only
     * children present at call time are covered.
     */
    public void addLoginMouseListener(MouseListener l) {
        MouseAdapter wrappedListener = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A click that activated a hyperlink is swallowed once and the flag is reset, so
                // the next ordinary click reaches l.
                if (LoginOptionPanel.this.hyperlinkClicked) {
                    LoginOptionPanel.this.hyperlinkClicked = false;
                    return;
                }
                l.mouseClicked(e);
            }

            // Every other event is forwarded unchanged.
            @Override
            public void mousePressed(MouseEvent e) {
                l.mousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                l.mouseReleased(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                l.mouseEntered(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                l.mouseExited(e);
            }
        };
        SwingUtil.foreachChildComponent(
                this,
                cp -> cp.addMouseListener(wrappedListener)
        );
    }

    @Override
    public Dimension getPreferredSize() {
        // The width comes from the layout, while the height is forced to DEFAULT_HEIGHT regardless
        // of how long the hint is.
        Dimension dimension = super.getPreferredSize();
        dimension.height = DEFAULT_HEIGHT;
        return dimension;
    }
}
