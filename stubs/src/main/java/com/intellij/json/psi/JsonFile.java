// Stand-in for the IDE's bundled JSON support (com.intellij.json): only the members this project calls.
package com.intellij.json.psi;

import com.intellij.psi.PsiFile;

/** A JSON file as an element tree. */
public interface JsonFile extends PsiFile {
}
