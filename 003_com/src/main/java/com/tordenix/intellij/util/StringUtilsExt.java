package com.tordenix.intellij.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Name and URL formatting for the generated API documents.
 */
public final class StringUtilsExt {
    private StringUtilsExt() {
    }

    /**
     * The words of a camel-case name: lower case joined with "-" when the separator is empty
     * ("UserController" gives "user-controller"), else as written joined with it ("User Controller").
     */
    public static String camelToLine(String name, String separator) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (char c : name.toCharArray()) {
            if (Character.isUpperCase(c) && word.length() > 0) {
                words.add(word.toString());
                word.setLength(0);
            }
            word.append(c);
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return separator.isEmpty() ? String.join("-", words).toLowerCase(Locale.ROOT) : String.join(separator, words);
    }

    /** The base path and the method path joined by one slash, with a leading slash and none at the end. */
    public static String formatUrl(String basePath, String methodPath) {
        String url = "/" + (basePath == null ? "" : basePath) + "/" + (methodPath == null ? "" : methodPath);
        url = url.replaceAll("/+", "/");
        return url.length() > 1 && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }
}
