// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiModifier {
    String PUBLIC = "public";

    String PROTECTED = "protected";

    String PRIVATE = "private";

    String PACKAGE_LOCAL = "packageLocal";

    String STATIC = "static";

    String ABSTRACT = "abstract";

    String FINAL = "final";

    String DEFAULT = "default";

    String[] MODIFIERS = {PUBLIC, PROTECTED, PRIVATE, STATIC, ABSTRACT, FINAL, "native", "synchronized",
            "strictfp", "transient", "volatile", DEFAULT};
}
