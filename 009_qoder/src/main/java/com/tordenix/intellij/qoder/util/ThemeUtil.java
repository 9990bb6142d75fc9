package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.diagnostic.Logger;
import com.vladsch.flexmark.ext.tables.TablesExtension;
import com.vladsch.flexmark.html.HtmlRenderer;
import com.vladsch.flexmark.parser.Parser;
import com.vladsch.flexmark.util.data.MutableDataSet;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The HTML the chat shows: answers' markdown rendered in the given colour and font, and the
 * templates of code blocks and of the help answer.
 */
public final class ThemeUtil {
    private static final Logger LOG = Logger.getInstance(ThemeUtil.class);

    /**
     * Marks text that is already HTML and is shown without markdown rendering.
     */
    private static final String SYSTEM_PREFIX = "<SYS>";

    private static final String CODE_GENERAL_TEMPLATE = "/qoder/templates/code_general.html";

    private static final String HELP_CONTENT = "/qoder/templates/help.md";

    private static final MutableDataSet OPTIONS = new MutableDataSet()
            .set(Parser.EXTENSIONS, List.of(TablesExtension.create()))
            .set(HtmlRenderer.SOFT_BREAK, "<br/>");

    private static final Parser PARSER = Parser.builder(OPTIONS).build();

    private static final HtmlRenderer RENDERER = HtmlRenderer.builder(OPTIONS).build();

    private ThemeUtil() {
    }

    /**
     * The markdown as an HTML page in the colour and font given.
     */
    public static String getMarkdownContent(Color color, Font font, String markdown) {
        String text = markdown == null ? "" : markdown;
        String body = text.startsWith(SYSTEM_PREFIX) ? text.substring(SYSTEM_PREFIX.length())
                : RENDERER.render(PARSER.parse(text));
        String style = "";
        if (color != null) {
            style += String.format("color:#%02x%02x%02x;", color.getRed(), color.getGreen(), color.getBlue());
        }
        if (font != null) {
            style += "font-family:'" + font.getFamily() + "';font-size:" + font.getSize() + "pt;";
        }
        return "<html><body style=\"" + style + "\">" + body + "</body></html>";
    }

    /**
     * The page a code block is shown in, with its {{fontFamily}}, {{content}}, {{language}} and
     * {{background}} placeholders and the colour placeholders of the editor scheme.
     */
    public static String loadCodeGeneralTemplate() {
        return loadResource(CODE_GENERAL_TEMPLATE);
    }

    /**
     * The answer of the help command, in markdown.
     */
    public static String loadHelpContent() {
        return loadResource(HELP_CONTENT);
    }

    private static String loadResource(String path) {
        try (InputStream stream = ThemeUtil.class.getResourceAsStream(path)) {
            return stream == null ? "" : new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LOG.warn("read " + path + " failed", e);
            return "";
        }
    }
}
