// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.navigation;

/** Supplies names to a goto-by-name model; the project's choosers pass none. */
public interface ChooseByNameContributor {
}
