// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.ui.laf.darcula.ui;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

/** The dark theme's tabbed pane look: Swing's basic one here. */
public class DarculaTabbedPaneUI extends BasicTabbedPaneUI {
}
