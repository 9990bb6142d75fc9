// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.navigation;

/** An element a chooser can list: a name, how it looks, and whether choosing it navigates somewhere. */
public interface NavigationItem {
    String getName();

    ItemPresentation getPresentation();

    void navigate(boolean requestFocus);

    boolean canNavigate();

    boolean canNavigateToSource();
}
