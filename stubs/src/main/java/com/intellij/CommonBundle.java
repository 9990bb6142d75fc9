// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class CommonBundle {
    private CommonBundle() {
    }

    /** The bundle's text for the key with the parameters put in its {0}, {1}... places. */
    public static String message(ResourceBundle bundle, String key, Object... params) {
        String text = bundle.getString(key);
        return params.length == 0 ? text : MessageFormat.format(text, params);
    }
}
