/*
 * Shared helpers for tool-call detail panels. Subclasses call initContentPanel in their
 * constructors to get a container with rounded bottom corners. They pass hoveredIndex to their
 * list renderers; the mouse-motion adapter here updates it. operate sends an approve or reject
 * decision to the language service. The shortcut helpers produce label text, and the key listeners
 * react to the matching keys. formatJson writes the line layout that addStyledText parses back
 * into colored text.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.tordenix.intellij.qoder.core.Cosy;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallApproveRequest;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectLabel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyKeymapUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.ui.components.JBList;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.RoundRectangle2D;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jetbrains.annotations.NotNull;

public abstract class BaseToolCallHandler {
    private static final Logger log = Logger.getInstance(BaseToolCallHandler.class);
    protected static final int CORNER_RADIUS = 8;
    protected static final int MCP_PARAMS_MAX_HEIGHT = 120;
    protected static final int MCP_RESULT_MAX_HEIGHT = 200;

    /**
     * Row under the mouse, or -1 for none; written by the motion adapter and by subclasses'
     * mouseExited handlers, and read by their cell renderers.
     */
    protected final AtomicInteger hoveredIndex = new AtomicInteger(-1);

    protected JPanel initContentPanel(boolean isWeekUi) {
        JPanel contentPanel = new JPanel() {
            @Override
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                Graphics2D g2 = (Graphics2D) g;
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

                int width = getWidth();
                int height = getHeight();

                // A panel that has not been laid out yet has zero size, so there is nothing to
                // paint.
                if (width <= 0 || height <= 0) {
                    return;
                }

                // Two shapes overlap so that only the bottom corners look rounded. With height
                // 100, the square rectangle covers y 1 to 76 and the rounded one covers y 50 to
                // 100. The overlap from 50 to 76 hides the rounded top corners of the lower shape.
                int halfHeight = height / 2;
                int quarterHeight = height / 4;
                Rectangle upperRect = new Rectangle(0, 1, width, height - quarterHeight);

                RoundRectangle2D lowerRoundRect = new RoundRectangle2D.Float(0, halfHeight, width, halfHeight, CORNER_RADIUS, CORNER_RADIUS);

                g2.setColor(isWeekUi ? ColorUtil.getChatCardBackgroundColor() : ColorUtil.getEditorBackgroundColor());
                g2.fill(upperRect);
                g2.fill(lowerRoundRect);

                paintChildren(g2);
                g2.dispose();
            }
        };
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        // A one-pixel top line in the tool-window color is drawn only outside the week UI; in the
        // week UI the border width is 0.
        contentPanel.setBorder(JBUI.Borders.customLine(ColorUtil.getToolWindowBackgroundColor(), isWeekUi ? 0 : 1, 0, 0, 0));
        contentPanel.setBackground(ColorUtil.getChatCardBackgroundColor());
        return contentPanel;
    }

    protected void operate(Project project, String sessionId, String requestId, String toolCallId, boolean agree) {
        // If checkCosy fails for this project, no approval request is built or sent.
        if (!Cosy.INSTANCE.checkCosy(project)) {
            return;
        }

        ToolCallApproveRequest toolCallApproveRequest = new ToolCallApproveRequest();
        // The session, request and tool-call ids together identify which pending call the decision
        // applies to.
        toolCallApproveRequest.setSessionId(sessionId);
        toolCallApproveRequest.setRequestId(requestId);
        toolCallApproveRequest.setToolCallId(toolCallId);
        toolCallApproveRequest.setApproval(agree);
        Cosy.INSTANCE.getLanguageService(project).toolCallApprove(toolCallApproveRequest, 3000L);
    }

    public static String getCmdReturnKey() {
        // Uses Meta (Command) on macOS and Ctrl elsewhere, so the shortcut text shown in labels
        // matches the platform.
        int modifiers = SystemInfo.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modifiers);
        return CosyKeymapUtil.getKeyStrokeShortcutText(keyStroke);
    }

    public static String getCmdDeleteKey() {
        int modifiers = SystemInfo.isMac ? InputEvent.META_DOWN_MASK : InputEvent.CTRL_DOWN_MASK;
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, modifiers);
        return CosyKeymapUtil.getKeyStrokeShortcutText(keyStroke);
    }

    protected KeyAdapter createCommandEnterKeyListener(final Runnable executeAction) {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Either Meta or Ctrl is accepted on every platform. Consuming the event stops
                // other listeners from also handling this Enter.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && (e.isMetaDown() || e.isControlDown())) {
                    e.consume();
                    executeAction.run();
                }
            }
        };
    }

    protected KeyAdapter createCommandDeleteKeyListener(final Runnable executeAction) {
        return new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Same rule as the Enter listener, applied to Backspace; this is the shortcut
                // shown on the cancel label.
                if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE && (e.isMetaDown() || e.isControlDown())) {
                    e.consume();
                    executeAction.run();
                }
            }
        };
    }


    /**
     * Each value is written inside quotes using its string form, so numbers and nested maps also
     * appear as quoted text. For example, a=1 gives the line "a": "1", followed by a newline.
     */
    protected String formatJson(Map<String, Object> jsonObject) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        for (String key : jsonObject.keySet()) {
            sb.append("    \"").append(key).append("\": \"").append(jsonObject.get(key)).append("\",\n");
        }
        // The builder holds 2 characters after "{\n", so a length above 3 means at least one entry
        // was added; its trailing ",\n" is cut. An empty map skips the cut and yields "{", a blank
        // line and "}".
        if (sb.length() > 3) {
            sb.setLength(sb.length() - 2);
        }
        sb.append("\n}");
        return sb.toString();
    }

    /**
     * Sorts each line into one of three kinds: an exact "{", any line containing a colon (split at
     * its first colon), or an exact "}". Lines matching none of these, such as the blank line from
     * an empty map, are dropped.
     */
    protected void addStyledText(JTextPane pane, String json) {
        StyledDocument doc = pane.getStyledDocument();
        Style defaultStyle = pane.addStyle("default", null);
        StyleConstants.setForeground(defaultStyle, new Color(169, 183, 198)); // 默认文本颜色

        Style keyStyle = pane.addStyle("key", null);
        StyleConstants.setForeground(keyStyle, new Color(103, 140, 177)); // key 颜色

        Style valueStyle = pane.addStyle("value", null);
        StyleConstants.setForeground(valueStyle, new Color(106, 135, 89)); // value 颜色

        Style bracketStyle = pane.addStyle("bracket", null);
        StyleConstants.setForeground(bracketStyle, new Color(169, 183, 198)); // 括号颜色

        try {
            String[] lines = json.split("\n");
            for (int i = 0; i < lines.length; i++) {
                String line = lines[i];
                if (line.trim().equals("{")) {
                    doc.insertString(doc.getLength(), line + "\n", bracketStyle);
                } else if (line.contains(":")) {
                    int colonIndex = line.indexOf(":");
                    // For the line "a": "1", the key part keeps the indent, the quoted name and
                    // the colon; the rest, including the trailing comma, is colored as the value.
                    String key = line.substring(0, colonIndex + 1);
                    String value = line.substring(colonIndex + 1);
                    doc.insertString(doc.getLength(), key, keyStyle);
                    doc.insertString(doc.getLength(), value + "\n", valueStyle);
                } else if (line.trim().equals("}")) {
                    // The closing brace on the last line gets no newline, so the pane does not end
                    // with an empty line.
                    if (i == lines.length - 1) {
                        doc.insertString(doc.getLength(), line, bracketStyle);
                    } else {
                        doc.insertString(doc.getLength(), line + "\n", bracketStyle);
                    }
                }
            }
        } catch (Exception e) {
            log.warn("addStyledText error", e);
        }
    }

    protected RoundRectLabel initWebToolsAgreeLabel() {
        // The label text is the localized execute message followed by the platform shortcut from
        // getCmdReturnKey.
        RoundRectLabel agreeLabel = new RoundRectLabel(CosyBundle.message("tool.mcp.execute.operation.execute") + " " + getCmdReturnKey(),
                ColorUtil.getItemSelectionBackground(), 8, 3, 8, 0);
        agreeLabel.setBackgroundColor(ColorUtil.getDefaultButtonStartBackgroundColor());
        // 12 is the value of Cursor.HAND_CURSOR.
        agreeLabel.setCursor(java.awt.Cursor.getPredefinedCursor(12));
        agreeLabel.setFont(agreeLabel.getFont().deriveFont(Font.PLAIN, 13));
        agreeLabel.setForeground(ColorUtil.getItemSelectionForeground());
        agreeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        return agreeLabel;
    }

    protected JLabel initWebToolsRejectLabel() {
        JLabel refuseLabel = new JLabel(CosyBundle.message("tool.mcp.execute.operation.cancel") + " " + getCmdDeleteKey());
        // Made opaque so that its editor-colored background is actually painted behind the text.
        refuseLabel.setOpaque(true);
        refuseLabel.setBackground(ColorUtil.getEditorBackgroundColor());
        refuseLabel.setCursor(java.awt.Cursor.getPredefinedCursor(12));
        refuseLabel.setFont(refuseLabel.getFont().deriveFont(Font.PLAIN, 13));
        refuseLabel.setForeground(ColorUtil.getTextForegroundColor());
        refuseLabel.setBorder(JBUI.Borders.empty(3, 8, 3, 14));
        refuseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        return refuseLabel;
    }

    @NotNull
    protected MouseMotionAdapter getMouseMotionAdapter(JBList<?> jbList) {
        return new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                // locationToIndex returns the nearest row even when the point lies below the last
                // row. The bounds check limits hover to points that are really inside a cell.
                int index = jbList.locationToIndex(e.getPoint());
                Rectangle cellBounds = jbList.getCellBounds(index, index);
                boolean mouseInCell = cellBounds != null && cellBounds.contains(e.getPoint());
                if (mouseInCell) {
                    hoveredIndex.set(index);
                } else {
                    hoveredIndex.set(-1);
                }
                // Repainting makes the renderer read the new hoveredIndex right away.
                jbList.revalidate();
                jbList.repaint();
            }
        };
    }


}
