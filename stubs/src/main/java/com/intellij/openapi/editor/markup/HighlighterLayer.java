// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.markup;

public interface HighlighterLayer {
    int SELECTION = 6000;
}
