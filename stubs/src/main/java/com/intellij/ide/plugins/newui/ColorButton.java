// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.plugins.newui;

import javax.swing.JButton;

/** A button whose colours its client properties set: a Swing button here. */
public class ColorButton extends JButton {
}
