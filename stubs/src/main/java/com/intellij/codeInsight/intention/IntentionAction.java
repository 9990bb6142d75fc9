// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.intention;

/** A quick fix or other intention the editor offers at the caret. */
public interface IntentionAction {
}
