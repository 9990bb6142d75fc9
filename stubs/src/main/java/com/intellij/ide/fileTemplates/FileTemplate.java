// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.fileTemplates;

import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A file template: a name, an extension and a text whose ${NAME} variables are filled in. */
public class FileTemplate {
    public static final String ATTRIBUTE_NAME = "NAME";
    public static final String ATTRIBUTE_CLASS_NAME = "CLASS_NAME";
    public static final String ATTRIBUTE_PACKAGE_NAME = "PACKAGE_NAME";

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z0-9_]*)}|\\$([A-Za-z_][A-Za-z0-9_]*)");

    private final String name;
    private final String extension;
    private String text = "";
    private boolean reformatCode;
    private boolean liveTemplateEnabled;

    public FileTemplate(String name, String extension) {
        this.name = name;
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        return extension;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public boolean isReformatCode() {
        return reformatCode;
    }

    public void setReformatCode(boolean reformatCode) {
        this.reformatCode = reformatCode;
    }

    public boolean isLiveTemplateEnabled() {
        return liveTemplateEnabled;
    }

    public void setLiveTemplateEnabled(boolean liveTemplateEnabled) {
        this.liveTemplateEnabled = liveTemplateEnabled;
    }

    /** The text with each ${VAR} or $VAR that the properties define replaced by its value (see IF_BLOCK). */
    public String getText(Properties properties) {
        return fill(key -> properties.getProperty(key));
    }

    public String getText(Map<String, ?> attributes) {
        return fill(key -> attributes.containsKey(key) ? String.valueOf(attributes.get(key)) : null);
    }

    /** A #if($VAR)...#end block (not nested) is kept when VAR is set and not empty; a #* comment *# is dropped. */
    private static final Pattern IF_BLOCK = Pattern.compile("#if\\(\\$\\{?(\\w+)}?\\)(.*?)#end", Pattern.DOTALL);
    private static final Pattern COMMENT = Pattern.compile("#\\*.*?\\*#\\R?", Pattern.DOTALL);

    private String fill(java.util.function.Function<String, String> values) {
        Matcher c = IF_BLOCK.matcher(COMMENT.matcher(text).replaceAll(""));
        StringBuffer kept = new StringBuffer();
        while (c.find()) {
            String value = values.apply(c.group(1));
            c.appendReplacement(kept, Matcher.quoteReplacement(value != null && !value.isEmpty() ? c.group(2) : ""));
        }
        c.appendTail(kept);
        Matcher m = VARIABLE.matcher(kept);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String key = m.group(1) != null ? m.group(1) : m.group(2);
            String value = values.apply(key);
            m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
