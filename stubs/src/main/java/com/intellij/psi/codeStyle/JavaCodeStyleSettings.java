// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.codeStyle;

import com.intellij.psi.PsiFile;

/** Java code style: the host keeps the default, test classes named NameTest. */
public class JavaCodeStyleSettings {
    private static final JavaCodeStyleSettings DEFAULT = new JavaCodeStyleSettings();

    public String TEST_NAME_PREFIX = "";
    public String TEST_NAME_SUFFIX = "Test";

    public static JavaCodeStyleSettings getInstance(PsiFile file) {
        return DEFAULT;
    }
}
