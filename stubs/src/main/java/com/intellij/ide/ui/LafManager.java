// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.ui;

/** The IDE's look and feel; the host keeps Swing's. */
public abstract class LafManager {
}
