// Stand-in for the IDE's bundled YAML plugin (org.jetbrains.yaml): only the members this project calls.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;

/** A YAML value. */
public interface YAMLValue extends PsiElement {

}
