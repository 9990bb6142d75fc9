// Stand-in for the IDE's bundled JSON support (com.intellij.json): only the members this project calls.
package com.intellij.json;

import com.intellij.lang.Language;

/** The JSON language. */
public class JsonLanguage extends Language {
    public static final JsonLanguage INSTANCE = new JsonLanguage();

    protected JsonLanguage() {
        super("JSON");
    }
}
