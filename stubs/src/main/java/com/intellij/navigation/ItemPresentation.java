// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
    String getPresentableText();

    String getLocationString();

    Icon getIcon(boolean unused);
}
