// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang.java;

import com.intellij.lang.Language;

/** The Java language. */
public final class JavaLanguage extends Language {
    public static final JavaLanguage INSTANCE = new JavaLanguage();

    private JavaLanguage() {
        super("JAVA");
    }

    @Override
    public String getDisplayName() {
        return "Java";
    }
}
