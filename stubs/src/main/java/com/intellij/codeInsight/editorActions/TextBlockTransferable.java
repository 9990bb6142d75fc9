// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.editorActions;

import java.util.Collection;

public class TextBlockTransferable {
    /** The text with each line break (\r\n, \r or \n) written as the separator given. */
    public static String convertLineSeparators(String text, String newSeparator, Collection<?> transferableDatas) {
        return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", newSeparator);
    }
}
