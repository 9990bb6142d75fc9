// Stand-in for the IDE's bundled JSON support (com.intellij.json): only the members this project calls.
package com.intellij.json.psi;

import com.intellij.psi.PsiElement;

/** A JSON object; its properties are found by name. */
public interface JsonObject extends PsiElement {
    PsiElement findProperty(String name);
}
