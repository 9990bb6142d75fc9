// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.codeStyle;

/** Code style settings: the line separator new text is written with, this system's by default. */
public class CodeStyleSettings {
    public String getLineSeparator() {
        return System.lineSeparator();
    }
}
