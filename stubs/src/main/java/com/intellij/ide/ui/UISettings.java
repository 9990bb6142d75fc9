// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.ui;

/** The IDE's appearance settings. */
public class UISettings {
}
