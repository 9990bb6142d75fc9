/*
 * Turns an HTML string into a vertical stack of Swing components. The constructor stores the HTML
 * and calls layoutHtml, which parses it into blocks with the "universal" parser. initComponents
 * then adds one component per block in document order: an HtmlPanel for each "content" block and a
 * read-only Java editor in a scroll pane for each "code" block.
 */
package com.tordenix.intellij.cosy.ui.search.component;

import com.tordenix.intellij.qoder.search.parser.HtmlBlock;
import com.tordenix.intellij.qoder.search.parser.HtmlParseContext;
import com.tordenix.intellij.qoder.search.parser.HtmlParser;
import com.tordenix.intellij.qoder.search.parser.HtmlParserFactory;
import com.tordenix.intellij.cosy.ui.search.Constants;
import com.intellij.ide.highlighter.JavaFileType;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.ui.EditorTextField;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ui.HtmlPanel;
import com.intellij.util.ui.JBUI;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public class MarkdownPanel extends JPanel {

    // Matches named and numeric HTML character entities, which are stripped from rendered content
    private static final String SOFT_PLACEHOLDER = "&[0-9a-z]{2,8};|&#[0-9]{1,7};";
    private final Project project;
    private final String html;
    private final JComponent component;

    public MarkdownPanel(Project project, JComponent component, String html) {
        this.project = project;

        // The layout must be set before layoutHtml runs so that blocks stack top to bottom, with
        // no horizontal gap and 2 pixels between them.
        setLayout(new VerticalFlowLayout(0, 2));

        this.html = html;
        this.component = component;
        layoutHtml();
    }

    /**
     * Each call appends components for the stored HTML; components already added are not removed.
     */
    public void layoutHtml() {
        HtmlParser parser = HtmlParserFactory.getHtmlParser("universal");
        // The global scheme may not define this colour, so the value passed into the parse context
        // can be null.
        Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        HtmlParseContext context = new HtmlParseContext(color);
        List<HtmlBlock> blocks = parser.parseHtml(context, html);
        initComponents(blocks);
    }

    private void addContent(String content) {
        // Overriding getBody makes the panel report the block's own markup as its body.
        HtmlPanel htmlPanel = new HtmlPanel() {
            @Override
            protected @NotNull String getBody() {
                return content;
            }
        };
        htmlPanel.setBody(content);
        // Entities are removed from the text produced by the panel after setBody, not from the raw
        // block, so the panel's own markup is what gets filtered; for example "a&nbsp;b" becomes
        // "ab".
        String htmlContent = htmlPanel.getText().replaceAll(SOFT_PLACEHOLDER, "");
        htmlPanel.setText(htmlContent);
        htmlPanel.setBorder(JBUI.Borders.empty(8, 0));
        add(htmlPanel);
    }

    private void addCode(String content) {
        // Trimming drops leading and trailing blank lines, so the editor has no empty first or
        // last rows.
        Document document = EditorFactory.getInstance().createDocument(content.trim());
        // The viewer flag makes the field read-only, and oneLineMode false keeps it multi-line;
        // highlighting is always Java, whatever language the block holds.
        EditorTextField editorTextField = new EditorTextField(document, project, JavaFileType.INSTANCE, true, false);
        Color color = EditorColorsManager.getInstance().getGlobalScheme().getColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR);
        EditorColorsScheme editorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
        // With no read-only fragment colour, the editor's default background is used; otherwise
        // the field takes the plugin tool window's background, which must be registered for this
        // project.
        if (color == null) {
            editorTextField.setBackground(editorColorsScheme.getDefaultBackground());
        } else {
            ToolWindow toolWindow = ToolWindowManager.getInstance(project).getToolWindow(Constants.PLUGIN_NAME);
            assert toolWindow != null;
            editorTextField.setBackground(toolWindow.getComponent().getBackground());
        }
        editorTextField.setRequestFocusEnabled(false);
        editorTextField.ensureWillComputePreferredSize();
        editorTextField.setFont(editorColorsScheme.getFont(EditorFontType.PLAIN));
        editorTextField.setHorizontalSizeReferent(editorTextField);
        JScrollPane jbScrollPane = new JBScrollPane(10) {
            @Override
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                // Vertical scrolling is never shown, so 10 extra pixels leave room for a
                // horizontal scrollbar beneath the code. For example, a preferred height of 200
                // becomes 210.
                return new Dimension(size.width, size.height + 10);
            }
        };
        jbScrollPane.setViewportView(editorTextField);
        jbScrollPane.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jbScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        jbScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        add(jbScrollPane);
    }

    private void initComponents(List<HtmlBlock> blocks) {
        for (HtmlBlock block : blocks) {
            // Comparing with the literal first avoids a null type failing. Blocks whose type is
            // neither "content" nor "code" produce no component.
            if ("content".equals(block.getType())) {
                addContent(block.getContent());
            } else if ("code".equals(block.getType())) {
                addCode(block.getContent());
            }
        }
    }

}
