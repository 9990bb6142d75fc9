/*
 * Maps file names to language identifiers using a JSON table from the classpath.
 * buildLanguageMapping reads the resource, and readJson splits each comma-separated suffix and
 * prefix list into entries through addExtension and addPrefix. getLanguages then resolves a name
 * by its extension first and by its file-name prefix second. Failing both, it falls back to the
 * bare extension or to plaintext. Extensions are indexed in both directions so that getExtensions
 * can list a language's suffixes.
 */
package com.tordenix.intellij.qoder.util.language;

import com.tordenix.intellij.qoder.util.LanguageUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.intellij.openapi.diagnostic.Logger;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lombok.Data;
import lombok.Getter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

@Getter
public class LanguageMapping {

    private static final Logger LOGGER = Logger.getInstance(LanguageMapping.class);

    private static final String OTHER_LANGUAGE = "others";

    public static final String PLAINTEXT = "plaintext";

    /**
     * Keys are the suffixes exactly as listed in the JSON. getLanguages looks them up with a
     * leading dot, so only dotted keys such as ".py" are ever found.
     */
    private Map<String, String> extToLang = new HashMap<>();

    /**
     * Reverse index from a language to its suffixes, in insertion order, with duplicates kept.
     */
    private Map<String, List<String>> langToExts = new HashMap<>();

    /**
     * Prefixes are tested against the whole lowercased file name.
     */
    private Map<String, String> prefixToLang = new HashMap<>();

    /**
     * Both indices are updated together. A suffix listed under two languages appears in both
     * lists, but extToLang keeps only the language added last.
     */
    public void addExtension(final String lang, final String extName) {
        this.langToExts.computeIfAbsent(lang, k -> new ArrayList<>()).add(extName);
        this.extToLang.put(extName, lang);
    }

    public void addPrefix(final String lang, final String prefix) {
        this.prefixToLang.put(prefix, lang);
    }

    /**
     * An unknown language gets a new empty list that is not stored, so adding to it changes
     * nothing here.
     */
    public List<String> getExtensions(final String lang) {
        return this.langToExts.getOrDefault(lang, new ArrayList<>());
    }

    /**
     * 通过FileName 的后缀/前缀获取语言类型
     */
    public String getLanguages(String fileName) {
        // Only the name is lowercased, not the keys: "Main.JAVA" becomes "main.java", which
        // matches a ".java" key but never a ".JAVA" key.
        fileName = fileName.toLowerCase(Locale.ROOT);
        String fileExt = LanguageUtil.getExtensionByFileName(fileName);

        if (!fileExt.isEmpty()) {
            String tmpFileExt = fileExt;
            // Normalises to the dotted form whether the helper returns "java" or ".java".
            if (!tmpFileExt.startsWith(".")) {
                tmpFileExt = "." + tmpFileExt;
            }
            String langType = this.extToLang.get(tmpFileExt);
            if (langType != null) return langType;
        }

        // Reached when the extension is empty or unmapped, for example a name without a dot.
        for (Map.Entry<String, String> entry : this.prefixToLang.entrySet()) {
            if (fileName.startsWith(entry.getKey())) {
                return entry.getValue();
            }
        }

        // Example: "notes.xyz" with no mapping and no matching prefix returns "xyz", while an
        // extensionless name with no prefix returns plaintext.
        fileExt = StringUtils.strip(fileExt, ".");
        if (!fileExt.isEmpty()) {
            return fileExt;
        }
        return PLAINTEXT;

    }

    /**
     * Both tables must be non-empty, so a resource with suffixes but no prefixes counts as
     * invalid.
     */
    public boolean isValid() {
        return !this.extToLang.isEmpty() && !this.prefixToLang.isEmpty();
    }

    /**
     * Gson target: a JSON object whose "prefix" and "suffix" objects each map a language to a
     * comma-separated list, for example "python": ".py,.pyw".
     */
    @Data
    public static class LangJsonObject {
        private Map<String, String> prefix;
        private Map<String, String> suffix;
    }

    public void readJson(String jsonStr) throws JsonSyntaxException {
        Gson gson = new Gson();
        LangJsonObject langObj = gson.fromJson(jsonStr, LangJsonObject.class);
        for (Map.Entry<String, String> entry : langObj.suffix.entrySet()) {
            // split does not trim, so a space after a comma becomes part of the stored key.
            String[] exts = entry.getValue().split(",");
            for (String ext : exts) {
                addExtension(entry.getKey(), ext);
            }
        }
        for (Map.Entry<String, String> entry : langObj.prefix.entrySet()) {
            String[] prefixes = entry.getValue().split(",");
            for (String prefix : prefixes) {
                addPrefix(entry.getKey(), prefix);
            }
        }
    }

    /**
     * A missing resource yields an empty mapping, for which isValid is false. Read or parse errors
     * are logged at info level, and the mapping is returned with whatever entries were added
     * before the failure.
     */
    public static LanguageMapping buildLanguageMapping() {
        final LanguageMapping typeSet = new LanguageMapping();

        try {
            try (final InputStream is = LanguageMapping.class.getResourceAsStream("/completion/language.json")) {
                if (null == is) return typeSet;
                String languageJson = IOUtils.toString(is, StandardCharsets.UTF_8);
                typeSet.readJson(languageJson);
            }
        } catch (Exception e) {
            LOGGER.info("Failed to parse language.json: " + e.getMessage(), e);
        }
        return typeSet;
    }
}
