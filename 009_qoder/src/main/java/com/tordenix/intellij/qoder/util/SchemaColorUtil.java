/*
 * Turns {{style:default}} placeholders in text into hex colors taken from the current global
 * editor color scheme. A static table maps short prefixes such as "xml" or "json" to highlighter
 * classes loaded by name. applySchemaColor splits each style reference into prefix and static
 * field name, reads that field's TextAttributesKey by reflection and takes its foreground color.
 * Classes that fail to load stay out of the table, so references to them fall back to the
 * placeholder's default value.
 */
package com.tordenix.intellij.qoder.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.awt.Color;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.tuple.Pair;

public class SchemaColorUtil {
    private static final Logger LOGGER = Logger.getInstance(SchemaColorUtil.class);
    private final static Pattern PATTERN = Pattern.compile("\\{\\{(.+?):(.+?)\\}\\}");
    /**
     * Prefix-to-class table filled once by the static block; it holds only classes that loaded.
     */
    private static Map<String, Class<?>> colorClasses = new HashMap<>();

    static {
        // default
        registerColorClass("default", "com.intellij.openapi.editor.DefaultLanguageHighlighterColors");
        registerColorClass("xml", "com.intellij.openapi.editor.XmlHighlighterColors");
        registerColorClass("highlight", "com.intellij.openapi.editor.HighlighterColors");
        registerColorClass("json", "com.intellij.json.highlighting.JsonSyntaxHighlighterFactory");
        registerColorClass("markdown", "org.intellij.plugins.markdown.highlighting.MarkdownHighlighterColors");
    }

    /**
     * Any load failure, such as a class from an absent plugin, is logged and the prefix stays
     * unregistered.
     */
    private static void registerColorClass(String key, String classFullName) {
        try {
            Class<?> clazz = Class.forName(classFullName);
            colorClasses.put(key, clazz);
        } catch (Exception e) {
            LOGGER.warn("register color class error:" + classFullName + " caused by " + e.getMessage());
        }
    }

    /**
     * Logs each declared field name of the named class at info level; a load failure is logged as
     * a warning.
     */
    private static void findColorClass(String classFullName) {
        try {
            Class<?> clazz = Class.forName(classFullName);
            if (clazz != null) {
                Field[] fields = clazz.getDeclaredFields();
                for (Field field : fields) {
                    LOGGER.info("find color class:" + classFullName + " " + field.getName());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("find color class error:" + classFullName, e);
        }
    }

    /**
     * Returns (styleNames, default) pairs in text order, each trimmed, one per occurrence. The
     * reluctant groups end at the first colon and the first closing braces, so
     * "{{xml.X|default.Y:#000000}}" yields ("xml.X|default.Y", "#000000").
     */
    public static List<Pair<String, String>> getSchemaColorList(String text) {
        List<Pair<String, String>> list = new ArrayList<>();
        Matcher matcher = PATTERN.matcher(text);
        // match {{styleNames:defaultValue}} placeholders
        while (matcher.find()) {
            String styleName = matcher.group(1).trim();
            String defaultValue = matcher.group(2).trim();
            list.add(Pair.of(styleName, defaultValue));
        }
        return list;
    }

    /**
     * Replaces each {{styleNames:defaultValue}} placeholder with the foreground color of the first style
     * found in the global color scheme, or with the default value if none is found.
     *
     * @param text text containing placeholders
     * @return the text with placeholders replaced by hex colors
     */
    public static String applySchemaColor(String text) {
        EditorColorsManager manager = EditorColorsManager.getInstance();
        EditorColorsScheme scheme = manager.getGlobalScheme();
        List<Pair<String, String>> list = getSchemaColorList(text);
        for (Pair<String, String> pair : list) {
            String styleNames = pair.getLeft();
            String defaultValue = pair.getRight();
            // Rebuilds the literal placeholder text. String.replace swaps every occurrence at
            // once, so a repeated placeholder is fully resolved on its first pass.
            String key = String.format("{{%s:%s}}", styleNames, defaultValue);
            String targetHexColor = null;
            // Styles separated by "|" are tried from left to right; each is read as
            // "prefix.FIELD", with the prefix looked up in colorClasses.
            String[] styleNamArgs = styleNames.split("\\|");
            for (String styleName : styleNamArgs) {
                String[] args = styleName.split("\\.");
                String className = args[0];
                String fieldName = args[1];
                Class<?> clazz = colorClasses.get(className);
                if (clazz != null) {
                    try {
                        Field field = clazz.getDeclaredField(fieldName);
                        if (field != null) {
                            field.setAccessible(true);
                            Object value = field.get(null);
                            if (value != null && value instanceof TextAttributesKey) {
                                TextAttributes attributes = scheme.getAttributes((TextAttributesKey) value);
                                if (attributes != null) {
                                    // with font color be set
                                    Color fontColor = attributes.getForegroundColor();
                                    if (fontColor != null) {
                                        // Formats RGB as two lowercase hex digits each and drops
                                        // alpha: red 255, green 128, blue 0 give "#ff8000".
                                        targetHexColor = String.format("#%02x%02x%02x", fontColor.getRed(),
                                                fontColor.getGreen(),
                                                fontColor.getBlue());
                                    }
                                    // Stops at the first style whose key has attributes in the
                                    // scheme, even if those set no foreground color; the default
                                    // is then used. Unknown prefixes, missing fields or values
                                    // that are not keys move on to the next style.
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignore) {}
                }
            }
            targetHexColor = targetHexColor == null ? defaultValue : targetHexColor;
            text = text.replace(key, targetHexColor);
        }
        return text;
    }
}
