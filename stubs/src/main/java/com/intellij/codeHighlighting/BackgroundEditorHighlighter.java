// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeHighlighting;

/** Highlights an editor in the background; this host runs none. */
public interface BackgroundEditorHighlighter {
}
