/*
 * Converts chat markdown into a small HTML subset: the text is XML-escaped, backtick spans become
 * styled span elements, [name](url) links become anchors, and newlines become <br/>.
 */
package com.tordenix.intellij.qoder.util.markdown;

import com.intellij.openapi.util.text.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LightMarkdownParser implements MarkdownParser {
    /**
     * Matches backtick-delimited text that contains no full-width parentheses or ideographic full
     * stop. The + merges adjacent spans, so "`a``b`" is one group that renders as a``b.
     */
    private static final java.util.regex.Pattern PATTERN_SINGLE_QUOTE = Pattern.compile("(`([^（）。]*?)`)+");
    private static final java.util.regex.Pattern PATTERN_URL = Pattern.compile("\\[(.*?)\\]\\(([^\\)]+)(?:\\s|\\n|\\r)?\\)");

    @Override
    public String convert2Html(String markdown) {
        // Escaping must come first; otherwise the tags inserted by the later steps would be
        // escaped too.
        markdown = StringUtil.escapeXmlEntities(markdown);
        markdown = escapeSingleQuote(markdown);
        markdown = escapeUrl(markdown);
        markdown = markdown.replace("\n", "<br/>");
        return markdown;
    }

    public String escapeSingleQuote(String content) {
        Matcher matcher = PATTERN_SINGLE_QUOTE.matcher(content);
        String group;
        String data;

        // The matcher scans the original string while replace rewrites every occurrence in the
        // copy, so repeated identical spans are all converted on their first match.
        while (matcher.find()) {
            group = matcher.group();
            data = StringUtils.removeEnd(group, "`");
            data = StringUtils.removeStart(data, "`");
            content = content.replace(group, String.format("<span class=\"markdown-punctuation\">%s</span>", data));
        }
        return content;
    }

    public String escapeUrl(String content) {
        Matcher matcher = PATTERN_URL.matcher(content);
        String group;
        String name;
        String url;

        while (matcher.find()) {
            group = matcher.group();
            name = matcher.group(1);
            url = matcher.group(2);
            // Example: "[](u)" becomes <a href="u">u</a>, because a blank name falls back to the
            // url.
            if (StringUtils.isBlank(name)) {
                name = url;
            }
            content = content.replace(group, String.format("<a href=\"%s\">%s</a>", url, name));
        }
        return content;
    }
}
