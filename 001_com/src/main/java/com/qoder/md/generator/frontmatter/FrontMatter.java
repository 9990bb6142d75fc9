package com.qoder.md.generator.frontmatter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The YAML front matter of a markdown file: one "key: value" line per option, in the order they
 * were set, between "---" lines.
 */
public class FrontMatter {
    private final Map<String, Object> options = new LinkedHashMap<>();

    public FrontMatter option(String key, Object value) {
        options.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("---\n");
        options.forEach((key, value) -> text.append(key).append(": ").append(value == null ? "" : value).append('\n'));
        return text.append("---\n").toString();
    }
}
