// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang.xml;

import com.intellij.lang.Language;

/** The XML language. */
public class XMLLanguage extends Language {
    public static final XMLLanguage INSTANCE = new XMLLanguage();

    protected XMLLanguage() {
        super("XML");
    }
}
