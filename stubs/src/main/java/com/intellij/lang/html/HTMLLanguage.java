// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang.html;

import com.intellij.lang.Language;

/** The HTML language. */
public class HTMLLanguage extends Language {
    public static final HTMLLanguage INSTANCE = new HTMLLanguage();

    protected HTMLLanguage() {
        super("HTML");
    }
}
