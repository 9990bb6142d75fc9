// Stand-in for the IDE's bundled YAML plugin (org.jetbrains.yaml): only the members this project calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

/** A key and its value in a YAML mapping. */
public interface YAMLKeyValue extends PsiElement {
    PsiElement getKey();

    String getKeyText();

    String getValueText();

    YAMLValue getValue();
}
