// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/** The code insight texts. */
public final class CodeInsightBundle {
    private static final Map<String, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put("intention.error.cannot.create.class.message", "Cannot create class ''{0}''");
        TEXTS.put("intention.error.cannot.create.class.title", "Failed to Create Class");
    }

    private CodeInsightBundle() {
    }

    public static String message(String key, Object... params) {
        String text = TEXTS.getOrDefault(key, key);
        return params.length == 0 ? text : MessageFormat.format(text, params);
    }
}
