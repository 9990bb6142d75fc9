// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.pom;

/** Something that can be shown in an editor or view. */
public interface Navigatable {
    void navigate(boolean requestFocus);

    boolean canNavigate();

    boolean canNavigateToSource();
}
