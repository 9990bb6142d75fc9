// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon;

import javax.swing.Icon;

public interface GutterMark {
    Icon getIcon();

    String getTooltipText();
}
