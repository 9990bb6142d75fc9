// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import java.util.EventListener;

/** Told of changes to the project's PSI (the stand-in parses no language, so it sends none). */
public interface PsiTreeChangeListener extends EventListener {
}
