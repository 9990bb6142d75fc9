// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.intention;

/** Marks an intention that is listed after the others. */
public interface LowPriorityAction {
}
