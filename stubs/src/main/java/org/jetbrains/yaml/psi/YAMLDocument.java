// Stand-in for the IDE's bundled YAML plugin (org.jetbrains.yaml): only the members this project calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

/** One document of a YAML file. */
public interface YAMLDocument extends PsiElement {
    YAMLValue getTopLevelValue();
}
