/*
 * Splits Markdown text into optional front matter between lines beginning with "---", a body, and
 * a first page that ends before a line beginning with "___". It can also rewrite front matter as
 * "> " quote lines. The front matter that parseMarkdownBasicInfo stores can be passed to
 * parseMarkdownFrontMatter for YAML parsing.
 */
package com.tordenix.intellij.cosy.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class MarkdownUtil {
    public static String convertFrontMatterToQuoted(String content) {
        if (content == null || content.isEmpty()) {
            return "";
        }

        // The opening "---" is assumed to be followed by exactly one newline character, so front
        // matter starts at index 4. For example, "---\na: 1\n---\nHi" finds the closing marker at
        // 9 and returns "> a: 1\n\nHi".
        if (content.startsWith("---")) {
            int offset = content.indexOf("---\n", 4);
            // If there is no closing "---\n", the content is returned unchanged.
            if (offset > 0) {
                String frontMatter = content.substring(4, offset);
                String userQuestion = content.substring(offset + 4).trim();
                frontMatter = frontMatter.lines().map(line -> "> " + line).collect(Collectors.joining("\n"));
                return frontMatter + "\n\n" + userQuestion;
            }
        }

        return content;
    }

    public static MarkdownBasicInfo parseMarkdownBasicInfo (@NotNull String content) {
        MarkdownBasicInfo markdownBasicInfo = new MarkdownBasicInfo();
        if (content.isEmpty()) {
            markdownBasicInfo.frontMatter = null;
            markdownBasicInfo.body = "";
            markdownBasicInfo.firstPage = "";

            return markdownBasicInfo;
        }

        // Non-empty content always yields at least one line, so get(0) below cannot fail.
        List<String> lines = content.lines().collect(Collectors.toList());

        int bodyStartIndex = 0;
        if (lines.get(0).startsWith("---")) {
            int closingIndex = -1;
            for (int i = 1; i < lines.size(); i++) {
                if (lines.get(i).startsWith("---")) {
                    closingIndex = i;
                    break;
                }
            }
            // Without a closing marker, no front matter is recorded and the opening line stays in
            // the body.
            if (closingIndex > 0) {
                markdownBasicInfo.frontMatter = String.join("\n", lines.subList(1, closingIndex));
                bodyStartIndex = closingIndex + 1;
            }
        }

        if (bodyStartIndex < lines.size()) {
            markdownBasicInfo.body = String.join("\n", lines.subList(bodyStartIndex, lines.size())).trim();
        } else {
            markdownBasicInfo.body = "";
        }
        if (!markdownBasicInfo.body.isEmpty()) {
            List<String> bodyLines = lines.subList(bodyStartIndex, lines.size());
            int pageBreakIndex = -1;
            for (int i = 0; i < bodyLines.size(); i++) {
                if (bodyLines.get(i).startsWith("___")) {
                    pageBreakIndex = i;
                    break;
                }
            }

            // The first page is the whole body if there is no break or if the break is on the
            // body's first line (index 0). The index counts untrimmed lines, including leading
            // blank ones.
            if (pageBreakIndex > 0) {
                markdownBasicInfo.firstPage = String.join("\n", bodyLines.subList(0, pageBreakIndex)).trim();
            } else {
                markdownBasicInfo.firstPage = markdownBasicInfo.body;
            }
        } else {
            markdownBasicInfo.firstPage = "";
        }
        return markdownBasicInfo;
    }

    public static Map<String,Object> parseMarkdownFrontMatter (@NotNull String frontMatter) {
        try {
            // SafeConstructor limits loading to standard YAML types. Any parse failure returns an
            // empty map instead of throwing.
            Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
            return yaml.load(frontMatter);
        } catch (Exception e) {
            return Collections.emptyMap();
        }
    }

    public static class MarkdownBasicInfo {
        private String frontMatter;
        private String body;
        private String firstPage;

        @Nullable
        public String getFrontMatter() {
            return frontMatter;
        }

        @NotNull
        public String getBody() {
            return body;
        }

        @NotNull
        public String getFirstPage() {
            return firstPage;
        }

        /**
         * Front matter and first page are joined with a blank line; without front matter, only the
         * first page is returned.
         */
        public String getFrontMatterAndFirstPage() {
            if (frontMatter != null) {
                return frontMatter + "\n\n" + firstPage;
            }
            return firstPage;
        }
    }
}
