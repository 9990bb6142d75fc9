// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints;

import com.intellij.codeInsight.hints.presentation.PresentationFactory;
import com.intellij.openapi.editor.Editor;

/** A collector that makes its hints with the editor's presentation factory. */
public abstract class FactoryInlayHintsCollector implements InlayHintsCollector {
    private final PresentationFactory factory;

    protected FactoryInlayHintsCollector(Editor editor) {
        this.factory = new PresentationFactory(editor);
    }

    public PresentationFactory getFactory() {
        return factory;
    }
}
