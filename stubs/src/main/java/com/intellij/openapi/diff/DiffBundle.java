// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.diff;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/** The diff viewer's texts. */
public final class DiffBundle {
    private static final Map<String, String> TEXTS = new HashMap<>();

    static {
        TEXTS.put("button.hide.notification", "Hide");
        TEXTS.put("hide.this.notification", "Hide this notification");
    }

    private DiffBundle() {
    }

    public static String message(String key, Object... params) {
        String text = TEXTS.getOrDefault(key, key);
        return params.length == 0 ? text : MessageFormat.format(text, params);
    }
}
