// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints;

/** Told when the settings a component shows were changed in it. */
public interface ChangeListener {
    void settingsChanged();
}
