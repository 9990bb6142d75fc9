/*
 * Renders one block of chat text as HTML in a read-only, line-wrapping JTextPane. Every render
 * goes through buildText, which turns the stored raw text into HTML with the stored colour and
 * font, and links file references only when a workspace tag is present. The pane remembers its
 * last preferred height so re-rendering cannot shrink it, until it is widened or
 * resetTextPanelHeight is called. Colour changes (refreshColor, enable and disable) all rebuild
 * from originalText, and the vertical margins follow the block's position but can be added later.
 */
package com.tordenix.intellij.qoder.ui.search.component.markdown;

import com.tordenix.intellij.qoder.chat.enums.AgentTagEnum;
import com.tordenix.intellij.qoder.ui.search.SwingManager;
import com.tordenix.intellij.qoder.ui.search.component.RefreshColorComponent;
import com.tordenix.intellij.qoder.ui.search.enums.SessionTypeEnum;
import com.tordenix.intellij.qoder.ui.search.model.tag.ChatAskTag;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.tordenix.intellij.qoder.util.ThemeUtil;
import com.tordenix.intellij.qoder.util.UrlUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class TextMarkdownComponent implements MarkdownComponent, RefreshColorComponent {
    private static Logger log = Logger.getInstance(TextMarkdownComponent.class);
    private JTextPane textPanel;
    private Font originalFont;
    private Color originalColor;
    private String originalText;
    private boolean enableTopMargin = false;
    private boolean enableBottomMargin = false;
    /**
     * Last known preferred height and width of the pane, where 0 means not yet measured; the
     * preferred-size override and the resize listener share them.
     */
    private int textPanelHeight;
    private int textPanelWidth;
    Project project;
    private List<ChatAskTag> tags;
    private SessionTypeEnum sessionType;
    private Color backgroundColor;

    public TextMarkdownComponent(Project project, String text, int blockIndex, int blockCount, List<ChatAskTag> tags, SessionTypeEnum sessionType) {
        this(project, text, blockIndex, blockCount, tags, sessionType, ColorUtil.getChatCardChildBackgroundColor());
    }
    public TextMarkdownComponent(Project project, String text, int blockIndex, int blockCount, List<ChatAskTag> tags, SessionTypeEnum sessionType, Color backgroundColor) {
        this.project = project;
        this.tags = tags;
        this.sessionType = sessionType;

        textPanel = new JTextPane() {
            @Override
            public Dimension getPreferredSize() {
                // The height never drops below the stored value: with 120 stored and 100 computed
                // it returns 120, while 140 computed is returned and stored; with 0 stored, the
                // computed height is always adopted.
                Dimension dim = super.getPreferredSize();
                if(textPanelHeight > 0 &&dim.height < textPanelHeight) {
                    dim.height = textPanelHeight;
                } else {
                    textPanelHeight = dim.height;
                }
                // Width is taken from the preferred size only on the first measurement; after that
                // the resize listener keeps it current.
                if(textPanelWidth == 0) {
                    textPanelWidth = dim.width;
                }
                return dim;
            }

        };
        textPanel.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Only widening clears the stored height, so text reflowed onto fewer lines may
                // shrink (300 to 400 px clears it, 400 to 300 keeps it).
                if(e.getComponent().getWidth() > textPanelWidth) {
                    textPanelHeight = 0;
                }
                textPanelWidth = e.getComponent().getWidth();
            }
        });
        textPanel.addMouseMotionListener(new MouseMotionAdapter() {
            private int lastMouseY = -1;

            @Override
            public void mouseDragged(MouseEvent e) {
                // A drag inside the visible area only records Y. Outside it, the main scroll pane
                // for this session type is looked up and passed with the last Y to
                // handleTextDragEvent, whose return becomes the new last Y.
                if (textPanel.getVisibleRect().contains(e.getPoint())) {
                    lastMouseY = e.getY();
                } else {
                    JBScrollPane scrollPane;
                    if (SessionTypeEnum.CHAT.equals(sessionType)) {
                        scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
                    } else if (SessionTypeEnum.ASSISTANT.equals(sessionType)) {
                        scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_COMPOSER_MAIN_VERTICAL_SCROLLBAR_KEY");
                    } else if (SessionTypeEnum.INLINE.equals(sessionType)) {
                        // 内联对话
                        scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "INLINE_CHAT_MAIN_VERTICAL_SCROLLBAR_KEY");
                    } else {
                        // Any other session type, including null, uses the developer scroll pane
                        // key.
                        scrollPane = (JBScrollPane) SwingManager.INSTANCE.getComponent(project, "AI_DEVELOPER_MAIN_VERTICAL_SCROLLBAR_KEY");
                    }
                    lastMouseY = handleTextDragEvent(project, e, lastMouseY, scrollPane);
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                // Tracking Y on plain moves gives the first drag that leaves the visible area a
                // starting point.
                lastMouseY = e.getY();
            }
        });

        textPanel.setEditable(false);
        setupBorder(blockIndex, blockCount);
        textPanel.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        // The 13pt font is set before it is captured, so every buildText uses it.
        textPanel.setFont(textPanel.getFont().deriveFont(13f));
        this.originalFont = textPanel.getFont();
        this.originalColor = textPanel.getForeground();
        this.originalText = StringUtils.trim(text);

        // The editor kit has to be installed before setText so the HTML is parsed by it.
        textPanel.setEditorKit(new WrappedHtmlEditorKit());
        textPanel.setText(buildText(originalText));

        textPanel.setBackground(backgroundColor);
        textPanel.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                    // Only click activation is handled; entered and exited hover events are
                    // ignored.
                    UrlUtil.performHyperlink(null, e, textPanel);
                }
            }
        });

        if (sessionType == SessionTypeEnum.INLINE) {
            // The client property is set only for inline sessions.
            textPanel.putClientProperty("AuxEditorComponent", true);
        }
    }

    /**
     * Adds 8px on top unless this is the first block and 8px below unless it is the last, with
     * 12px on each side; for example, block 0 of 3 gets top 0 and bottom 8, and a single block
     * gets neither. The flags are kept so changeTopBottomMargin preserves them.
     */
    private void setupBorder(int blockIndex, int blockCount) {
        int top = 0;
        int bottom = 0;

        if (blockIndex > 0) {
            enableTopMargin = true;
            top = 8;
        }

        if (blockIndex < blockCount - 1) {
            enableBottomMargin = true;
            bottom = 8;
        }
        textPanel.setBorder(JBUI.Borders.empty(top, 12, bottom, 12));
    }

    /**
     * Margins can only be switched on here, never off.
     */
    public void addTopMargin() {
        enableTopMargin = true;
        changeTopBottomMargin();
    }

    public void addBottomMargin() {
        enableBottomMargin = true;
        changeTopBottomMargin();
    }

    private void changeTopBottomMargin() {
        int top = 0;
        int bottom = 0;

        if (enableTopMargin) {
            top = 8;
        }

        if (enableBottomMargin) {
            bottom = 8;
        }

        textPanel.setBorder(JBUI.Borders.empty(top, 12, bottom, 12));
        // Invalidating makes the next layout pass pick up the new border insets.
        textPanel.invalidate();
        textPanel.repaint();
    }

    /**
     * Null or empty tags return plain HTML. File URL detection runs only if some tag's id equals
     * the workspace tag id.
     */
    private String buildText(String text) {
        String content = ThemeUtil.getMarkdownContent(originalColor, originalFont, text.trim());
        if (CollectionUtils.isEmpty(tags)) {
            return content;
        }
        List<ChatAskTag> workspaceTagList = tags.stream().filter(chatAskTag -> AgentTagEnum.WORKSPACE.getId().equals(chatAskTag.getId())).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(workspaceTagList)) {
            return content;
        }

        return FileUtil.detectFileUrl(project, content);
    }

    /**
     * language and isCompleted are ignored; the new text is stored so later colour rebuilds use
     * it.
     */
    public void updateText(String text, String language, boolean isCompleted) {
        originalText = text;
        textPanel.setText(buildText(text));
    }

    @Override
    public Component getComponent() {
        return textPanel;
    }

    @Override
    public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
        // scheme and themeColor are ignored; the colour comes from ColorUtil.
        originalColor = ColorUtil.getTextForegroundColor();
        textPanel.setText(buildText(originalText));
    }

    public void disableTextMarkdown() {
        originalColor = ColorUtil.getAuxiliaryForegroundColor();
        String text = buildText(originalText);

        // Formats the colour as hex, for example RGB 128,128,128 gives 808080, so inline code
        // shows the same muted colour as the text; only bare <code> tags without attributes are
        // rewritten.
        String textColorStr = String.format("%02x%02x%02x", originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue());
        text = text.replaceAll("<code>", "<code style=\"color: #" + textColorStr + ";\">");

        textPanel.setText(text);
    }

    /**
     * Restores the normal foreground and rebuilds without the code-tag rewrite.
     */
    public void enableTextMarkdown() {
        originalColor = ColorUtil.getTextForegroundColor();
        textPanel.setText(buildText(originalText));
    }

    /**
     * Clearing the height lets the next getPreferredSize adopt the computed height, which allows
     * the pane to shrink.
     */
    public void resetTextPanelHeight() {
        textPanelHeight = 0;
    }
}
