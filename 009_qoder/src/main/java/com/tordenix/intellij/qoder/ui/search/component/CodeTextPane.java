/*
 * Shows a code snippet as highlighted, read-only HTML while keeping the raw source. setText stores
 * the source and passes it to buildText. buildText highlights it with the Prism converter, or
 * escapes it instead, and fills an HTML template with the font, language and background. getText
 * returns the stored source, not the HTML. A key listener detects copy shortcuts and reports each
 * non-empty copied selection to telemetry and to an application-wide copy context. refreshColor
 * reloads the template and re-renders from the source.
 */
package com.tordenix.intellij.qoder.ui.search.component;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.search.enums.TrackEventTypeEnum;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.ui.search.color.CosyColor;
import com.tordenix.intellij.qoder.ui.search.component.markdown.Code2HtmlConverter;
import com.tordenix.intellij.qoder.ui.search.component.markdown.EscapeHtmlConverter;
import com.tordenix.intellij.qoder.ui.search.component.markdown.PrismCode2HtmlConverter;
import com.tordenix.intellij.qoder.ui.search.model.ChatCopyContext;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.EditorUtil;
import com.tordenix.intellij.qoder.util.KeyboardUtil;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.tordenix.intellij.qoder.util.SchemaColorUtil;
import com.tordenix.intellij.qoder.util.ThemeUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.text.StringUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JTextPane;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 代码文本框
 */
public class CodeTextPane extends JTextPane implements RefreshColorComponent {
    private static final Logger LOG = Logger.getInstance(CodeTextPane.class);
    /**
     * Shared by every instance: converter does the highlighting, and htmlConverter is the
     * escape-only fallback used when converter throws.
     */
    private static Code2HtmlConverter converter = new PrismCode2HtmlConverter();
    private static Code2HtmlConverter htmlConverter = new EscapeHtmlConverter();
    private static final String DEFAULT_LANGUAGE = "markdown";
    private String language;
    private String template;
    // 跟踪字段
    private String chatTask;
    private String requestId;
    private String sessionId;
    private String originText;
    private Icon icon;
    /**
     * Collects released key codes; the listener checks it for C together with Ctrl or Meta as a
     * second way to detect a copy.
     */
    private KeyboardUtil.KeyboardTypingRecord keyboardTypingRecord = new KeyboardUtil.KeyboardTypingRecord();

    public CodeTextPane(Project project, String content, String language, String chatTask,
                        String requestId, String sessionId) {
        originText = content;
        this.template = ThemeUtil.loadCodeGeneralTemplate();
        this.template = SchemaColorUtil.applySchemaColor(template);
        this.chatTask = chatTask;
        this.requestId = requestId;
        this.sessionId = sessionId;
        setEditable(false);
        setFocusable(true);
        setContentType("text/html");
        // 设置光标为文本光标
        setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        setBackground(ColorUtil.getEditorBackgroundColor());
        // A blank language falls back to getDefaultLanguage; any other value is trimmed. The field
        // must be set before setText, because buildText lower-cases it.
        if (StringUtils.isBlank(language)) {
            language = getDefaultLanguage();
        } else {
            language = language.trim();
        }
        this.language = language;
        setText(content);
        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                LOG.debug("Key released: " + e.getKeyCode() + ", " + e.isControlDown() + ", " + e.isMetaDown());
                keyboardTypingRecord.record(e.getKeyCode());
                boolean doCopy = false;
                // First case: C is released while Ctrl or Meta is still held, as in an ordinary
                // Ctrl+C or Cmd+C.
                if (e.getKeyCode() == KeyEvent.VK_C
                        && (e.isControlDown() || e.isMetaDown())) {
                    doCopy = true;
                }
                // Second case: the modifier was let go first, so this event carries no modifier
                // flag and the recorded keys decide.
                if (!doCopy && keyboardTypingRecord.contains(KeyEvent.VK_C)
                        && keyboardTypingRecord.containsAny(KeyEvent.VK_CONTROL, KeyEvent.VK_META)) {
                    doCopy = true;
                }
                if (doCopy) {
                    String selectedText = getSelectedText();
                    // An empty selection is ignored. Otherwise the selection is sent to telemetry
                    // as a manual code copy with this pane's request, session and task ids, and is
                    // stored application-wide as a ChatCopyContext.
                    if (StringUtils.isNotEmpty(selectedText)) {
                        LOG.info("Copied to clipboard: " + selectedText);
                        TelemetryService.getInstance().telemetryChatCodeAccept(project, TrackEventTypeEnum.CHAT_CODE_COPY_MANUAL,
                                requestId, sessionId, chatTask, selectedText);
                        CosyCacheKeys.KEY_COPY_PASTE.set(ApplicationManager.getApplication(),
                                ChatCopyContext.builder().text(selectedText).chatTask(chatTask).build());
                    }
                }

            }
        };
        addKeyListener(keyAdapter);
    }

    /**
     * Left empty so these calls are not passed on to ancestors, which keeps an enclosing scroll
     * pane from jumping.
     */
    @Override
    public void scrollRectToVisible(Rectangle aRect) {
    }


    /**
     * A blank template returns the raw text unchanged. Otherwise trailing newlines, tabs and
     * spaces are stripped, and the code is highlighted: escaped if the converter throws,
     * XML-escaped if the result is null. The template placeholders are then filled.
     */
    private String buildText(String text, String language) {
        if (StringUtils.isBlank(template)) {
            return text;
        }
        language = language.toLowerCase(Locale.ROOT);
        text = StringUtils.stripEnd(text, "\n\t ");
        String html = null;
        try {
            html = converter.convert(text, language);
        } catch (Throwable e) {
            LOG.warn("convert error " + e);
            html = htmlConverter.convert(text, language);
        }
        if (html == null) {
            html = StringUtil.escapeXmlEntities(text);
        }

        EditorColorsScheme editorColorsScheme = EditorColorsManager.getInstance().getGlobalScheme();
        Font font =editorColorsScheme.getFont(EditorFontType.PLAIN);
        String fontFamily = font.getFamily();
        Color editorColor = ColorUtil.getEditorBackgroundColor();
        // Formats the editor background as a lowercase hex colour, so RGB 43, 43, 43 becomes
        // #2b2b2b.
        String editorBackgroundColor = String.format("#%02x%02x%02x", editorColor.getRed(), editorColor.getGreen(), editorColor.getBlue());
        return template.replace("{{fontFamily}}", fontFamily).replace("{{content}}", html)
                .replace("{{language}}", language)
                .replace("{{background}}", editorBackgroundColor);
    }

    /**
     * 获取选中时的背景色
     */
    @Override
    public Color getSelectionColor() {
        return CosyColor.MARK_DOWN_CODE_SELECT_BG_COLOR;
    }

    @Override
    public void setText(String text) {
        // The source is saved before conversion so that getText returns what the caller passed,
        // never the generated HTML.
        this.originText = text;
        text = buildText(text, language);
        removeAll();
        super.setText(text);
    }

    @Override
    public String getText() {
        return this.originText;
    }

    /**
     * A null icon is ignored. Otherwise the document is emptied and the icon inserted; originText
     * is left as it is, so getText still returns the last source.
     */
    public void setIcon(Icon icon) {
        if (icon != null) {
            this.icon = icon;
            super.setText("");
            insertIcon(icon);
        }
    }

    public Icon getIcon() {
        return icon;
    }

    /**
     * Tries the language of the file in the selected editor of the guessed project, then the IDE's
     * language if that is blank, and finally "markdown" if the result is still null.
     */
    private String getDefaultLanguage() {
        String result = null;
        Project project = ProjectUtil.guessCurrentProject(this);
        if (project != null) {
            Editor editor = EditorUtil.getSelectedEditorSafely(project);
            if (editor != null) {
                // get programming language type by PsiFile
                result = PsiUtils.getLanguageByCurrentFile(editor);
            }
        }
        if (StringUtils.isBlank(result)) {
            // get programming language type by product type
            result = PsiUtils.getLanguageByIDE();
        }
        if (result == null) {
            result = DEFAULT_LANGUAGE;
        }
        return result;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Blank values are ignored, and a new language takes effect only at the next setText, not on
     * the text already shown.
     */
    public void setLanguage(String language) {
        if (StringUtils.isNotBlank(language)) {
            this.language = language.trim();
        }
    }

    @Override
    public void refreshColor(EditorColorsScheme scheme, Color themeColor) {
        // The template is reloaded so scheme colours are applied again, and the text is rebuilt
        // from its source. setIcon runs afterwards, so a stored icon replaces the re-rendered text
        // once more.
        this.template = ThemeUtil.loadCodeGeneralTemplate();
        this.template = SchemaColorUtil.applySchemaColor(template);
        setText(getText());
        setIcon(getIcon());
        invalidate();
        repaint();
    }
}
