// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl.analysis;

public enum FileHighlightingSetting {
    SKIP_HIGHLIGHTING, SKIP_INSPECTION, FORCE_HIGHLIGHTING, NONE
}
