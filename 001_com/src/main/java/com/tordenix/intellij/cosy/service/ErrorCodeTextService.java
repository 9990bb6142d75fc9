package com.tordenix.intellij.cosy.service;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Texts for the error codes of the language server and the chat service. The language server sends
 * this plugin no text for a code, so a code has none: callers show their own fallback.
 */
public final class ErrorCodeTextService {

    private static final Pattern MARKDOWN_LINK = Pattern.compile("\\[([^\\]]*)]\\([^)]*\\)");

    private ErrorCodeTextService() {
    }

    public static String getErrorText(String code, String fallback) {
        return getErrorText(code, fallback, null, null);
    }

    /**
     * The text for the code in the language (null for the plugin's), its {name} placeholders filled
     * from args; the fallback when there is none.
     */
    public static String getErrorText(String code, String fallback, String language, Map<String, Object> args) {
        String text = getErrorTextOrNull(code, language, args);
        return text != null ? text : fallback;
    }

    public static String getErrorTextOrNull(String code) {
        return getErrorTextOrNull(code, null, null);
    }

    public static String getErrorTextOrNull(String code, String language, Map<String, Object> args) {
        return null;
    }

    /**
     * Keeps the text of markdown links and drops their targets, e.g. "[renew](https://x)" gives
     * "renew".
     */
    public static String stripMarkdownLinks(String message) {
        return message == null ? null : MARKDOWN_LINK.matcher(message).replaceAll("$1");
    }
}
