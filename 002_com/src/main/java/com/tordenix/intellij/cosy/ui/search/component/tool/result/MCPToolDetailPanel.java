/*
 * Displays an MCP tool call as a rounded card with up to two sections: the call's parameters as
 * formatted JSON, and its results as wrapped plain text with a copy button. Each
 * refreshToolDetailPanel call throws the previous card away and builds a new one. It adds a
 * section only when the matching part of the ToolCallInfo is non-null. getResultText reduces the
 * result maps to the text of their text-typed entries and falls back to the list's own string
 * form. The section labels are kept in fields so updateUiTexts can reload their bundle messages
 * later.
 */
package com.tordenix.intellij.cosy.ui.search.component.tool.result;

import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallInfo;
import com.tordenix.intellij.qoder.ui.notifications.NotificationFactory;
import com.tordenix.intellij.qoder.ui.search.component.RoundRectPanel;
import com.tordenix.intellij.cosy.ui.search.component.tool.ToolPanel;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.JBUI;

import icons.CommonIcons;
import icons.LingmaIcons;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;

import org.apache.commons.lang3.StringUtils;

public class MCPToolDetailPanel extends BaseToolCallHandler implements ToolDetailPanel {
    private static final Logger log = Logger.getInstance(MCPToolDetailPanel.class);

    /**
     * An entry's text is shown only when its type value equals this string.
     */
    private static final String MCP_RESULT_TYPE = "text";

    /**
     * The keys read from each result map: the entry's type and its text payload.
     */
    private static final String MCP_KEY_TYPE = "type";
    private static final String MCP_KEY_TEXT = "text";

    private Project project;

    private ToolPanel parentPanel;

    private JPanel contentPanel;

    /**
     * These hold the labels of the most recent card. Each stays null until its section has been
     * built once, and updateUiTexts checks for that.
     */
    private JLabel parametersLabel;

    private JLabel resultLabel;

    /**
     * The content panel is made only once here, styled by the parent tool type's isWeekUi flag.
     */
    public MCPToolDetailPanel(Project project, ToolPanel parentPanel) {
        this.project = project;
        this.parentPanel = parentPanel;
        contentPanel = initContentPanel(parentPanel.getToolTypeEnum().isWeekUi());
    }

    @Override
    public JPanel getComponent() {
        return contentPanel;
    }

    @Override
    public void refreshToolDetailPanel(ToolCallInfo toolCallInfo) {
        // Unlike the list panels, this one clears before the null check. A call with neither
        // parameters nor results therefore leaves an empty panel.
        contentPanel.removeAll();
        if (toolCallInfo.getResults() == null && toolCallInfo.getParameters() == null) {
            return;
        }
        RoundRectPanel mcpPanel = new RoundRectPanel();
        mcpPanel.setLayout(new BorderLayout());
        // Eight pixels of padding surround both sections inside the card.
        mcpPanel.setBorder(JBUI.Borders.empty(8));
        mcpPanel.setBackground(ColorUtil.getEditorBackgroundColor());
        if (toolCallInfo.getParameters() != null) {
            JPanel parametersPanel = new JPanel(new BorderLayout());
            parametersPanel.setBorder(JBUI.Borders.empty());
            parametersPanel.setBackground(ColorUtil.getEditorBackgroundColor());
            parametersLabel = new JLabel(CosyBundle.message("tool.mcp.execute.params"));
            parametersLabel.setOpaque(true);
            parametersLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            parametersLabel.setFont(parametersLabel.getFont().deriveFont(Font.PLAIN, 12f));
            parametersLabel.setBackground(ColorUtil.getEditorBackgroundColor());
            parametersLabel.setBorder(JBUI.Borders.emptyBottom(4));
            parametersPanel.add(parametersLabel, BorderLayout.NORTH);

            // The inner rounded box uses the tool window background, which sets the JSON apart
            // from the editor-colored card around it.
            JPanel jPanel = new RoundRectPanel(new BorderLayout());
            jPanel.setBorder(JBUI.Borders.empty(8));
            jPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
            JTextPane jsonPane = new JTextPane();
            jsonPane.setEditable(false);
            jsonPane.setBackground(ColorUtil.getToolWindowBackgroundColor());

            // The parameters go through the inherited formatJson and are trimmed, so leading or
            // trailing whitespace adds no blank lines to the pane.
            String formattedJson = formatJson(toolCallInfo.getParameters());
            addStyledText(jsonPane, StringUtils.trim(formattedJson));

            // Caps the preferred height at 120 pixels. A pane that wants 300 pixels is shown at
            // 120 and scrolls, while one wanting 60 keeps its own height.
            JBScrollPane scrollPane = new JBScrollPane(jsonPane) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension size = super.getPreferredSize();
                    if (size.height > 120) {
                        size.height = 120;
                    }
                    return size;
                }
            };
            scrollPane.setBorder(JBUI.Borders.empty());
            scrollPane.setBackground(ColorUtil.getToolWindowBackgroundColor());
            scrollPane.getViewport().setBackground(ColorUtil.getToolWindowBackgroundColor());
            jPanel.add(scrollPane, BorderLayout.CENTER);
            parametersPanel.add(jPanel, BorderLayout.CENTER);
            // Placing parameters at NORTH and results at SOUTH keeps the parameters above the
            // results when both exist.
            mcpPanel.add(parametersPanel, BorderLayout.NORTH);
        }

        if (toolCallInfo.getResults() != null) {
            JPanel resultPanel = new JPanel(new BorderLayout());
            // The 8-pixel top gap separates the results from the parameter block above them.
            resultPanel.setBorder(JBUI.Borders.emptyTop(8));
            resultPanel.setBackground(ColorUtil.getEditorBackgroundColor());
            resultLabel = new JLabel(CosyBundle.message("tool.mcp.execute.results"));
            resultLabel.setOpaque(true);
            resultLabel.setForeground(ColorUtil.getAuxiliaryForegroundColor());
            resultLabel.setFont(resultLabel.getFont().deriveFont(Font.PLAIN, 12f));
            resultLabel.setBackground(ColorUtil.getEditorBackgroundColor());
            resultLabel.setBorder(JBUI.Borders.emptyBottom(4));
            resultPanel.add(resultLabel, BorderLayout.NORTH);

            JPanel jPanel = new RoundRectPanel(new BorderLayout());
            jPanel.setBackground(ColorUtil.getToolWindowBackgroundColor());
            jPanel.setBorder(JBUI.Borders.empty(8));
            // This holder is transparent so the rounded box's background shows behind both the
            // copy button and the text.
            JPanel resultContentPanel = new JPanel(new BorderLayout());
            resultContentPanel.setOpaque(false);

            JTextArea resultTextArea = new JTextArea();
            resultTextArea.setEditable(false);
            resultTextArea.setBackground(ColorUtil.getToolWindowBackgroundColor());
            // getResultText may return null when the results are null, but this block runs only
            // for non-null results.
            resultTextArea.setText(getResultText(toolCallInfo.getResults()));

            // Word wrapping together with the disabled horizontal scroll bar makes long lines wrap
            // at word boundaries instead of scrolling sideways.
            resultTextArea.setLineWrap(true);
            resultTextArea.setWrapStyleWord(true);

            // Caps the result view at 200 pixels. A 500-pixel result is shown at 200 with a
            // vertical scroll bar, and a shorter one keeps its natural height.
            JBScrollPane scrollPane = new JBScrollPane(resultTextArea) {
                @Override
                public Dimension getPreferredSize() {
                    Dimension size = super.getPreferredSize();
                    if (size.height > 200) {
                        size.height = 200;
                    }
                    return size;
                }
            };
            scrollPane.setBorder(JBUI.Borders.empty());
            scrollPane.setBackground(ColorUtil.getToolWindowBackgroundColor());
            scrollPane.getViewport().setBackground(ColorUtil.getToolWindowBackgroundColor());
            scrollPane.setHorizontalScrollBarPolicy(JBScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            // A right-aligned flow with zero gaps puts the copy icon flush at the top right, above
            // the text.
            JPanel copyButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
            copyButtonPanel.setOpaque(false);
            JLabel copyLabel = new JLabel(CommonIcons.copyGreyIcon);
            copyLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            copyLabel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // Copies the whole text area, which is the uneditable string built by
                    // getResultText. The same selection object is also passed as the clipboard
                    // owner.
                    StringSelection selection = new StringSelection(resultTextArea.getText());
                    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                    clipboard.setContents(selection, selection);
                    // The confirmation toast is anchored at the copy icon that was clicked.
                    NotificationFactory.showToast(copyLabel, LingmaIcons.AcceptIcon, CosyBundle.message("chat.answer.copied"));
                }
            });
            copyButtonPanel.add(copyLabel);
            resultContentPanel.add(scrollPane, BorderLayout.CENTER);
            resultContentPanel.add(copyButtonPanel, BorderLayout.NORTH);
            jPanel.add(resultContentPanel, BorderLayout.CENTER);
            resultPanel.add(jPanel, BorderLayout.CENTER);
            mcpPanel.add(resultPanel, BorderLayout.SOUTH);
        }
        contentPanel.add(mcpPanel);
    }

    /**
     * Builds the displayed result text. A null list yields null and an empty list yields its
     * toString form. Otherwise the text values of entries typed "text" are joined. For example,
     * entries typed text with "a", image, then text with "b" give "a\nb".
     */
    private String getResultText(List<Map<String, Object>> results) {
        try {
            if (results == null) {
                return null;
            } else {
                if (results.isEmpty()) {
                    return results.toString();
                }
                StringBuilder sb = new StringBuilder();
                for (Map<String, Object> result : results) {
                    // Entries of any other type, or without a type key, contribute nothing.
                    if (result.containsKey(MCP_KEY_TYPE) && result.get(MCP_KEY_TYPE).equals(MCP_RESULT_TYPE)) {
                        Object object = result.get(MCP_KEY_TEXT);
                        // An entry typed "text" whose text value is null is skipped, leaving no
                        // empty line behind.
                        if (null != object) {
                            // A newline is added only between pieces, never before the first one.
                            if (sb.length() > 0) {
                                sb.append("\n");
                            }
                            sb.append(result.get(MCP_KEY_TEXT).toString());
                        }
                    }
                }
                if (sb.length() > 0) {
                    return sb.toString();
                }
                // When no entry contributed text, the whole list is shown in its toString form so
                // the user still sees something.
                return results.toString();
            }
        } catch (Exception e) {
            // Any exception while reading the maps falls back to the same toString form of the
            // whole list.
            return results.toString();
        }
    }

    private String escapeHtml(String text) {
        if (text == null) return "";
        return text.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;")
                ;
    }


    /**
     * Reloads both section titles from CosyBundle and repaints them. A label whose section was
     * never built is still null and is skipped.
     */
    @Override
    public void updateUiTexts() {
        if (parametersLabel != null) {
            parametersLabel.setText(CosyBundle.message("tool.mcp.execute.params"));
            parametersLabel.repaint();
        }
        if (resultLabel != null) {
            resultLabel.setText(CosyBundle.message("tool.mcp.execute.results"));
            resultLabel.repaint();
        }
    }
}
