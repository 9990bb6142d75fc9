// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/**
 * Hints of one language (plugin.xml: codeInsight.inlayProvider with language and implementationClass): when a file of
 * that language opens in an editor, the host hands each element of its tree to the provider's collector.
 */
public interface InlayHintsProvider<T> {
    T createSettings();

    /** The collector for the file in the editor, or null when the provider shows nothing there. */
    InlayHintsCollector getCollectorFor(PsiFile file, Editor editor, T settings, InlayHintsSink sink);
}
