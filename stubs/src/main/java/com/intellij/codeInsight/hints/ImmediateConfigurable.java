// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints;

import javax.swing.JComponent;

/** Settings shown in a component that applies its changes at once. */
public interface ImmediateConfigurable {
    JComponent createComponent(ChangeListener listener);
}
